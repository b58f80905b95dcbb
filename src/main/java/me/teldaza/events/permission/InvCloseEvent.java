/*
 * Settles a sale when a player closes the shop inventory that the shop command opens in permission
 * mode. The rank comes from matching simple.sell.<rank> permissions against the rank keys in Shop
 * Prices.yml. ItemPrices then values the contents and returns unpriced items, and any nonzero
 * total is deposited through the Vault economy, with a message built from the itemsSoldMessage
 * template.
 */
package me.teldaza.events.permission;

import java.io.File;

import me.teldaza.events.ItemPrices;
import me.teldaza.shop.Main;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class InvCloseEvent implements Listener{
	
	static Main plugin;
    public InvCloseEvent(Main instance){
            plugin = instance;
    }
	
	@EventHandler
	public void InvClose(InventoryCloseEvent event) {
		if (event.getPlayer() instanceof Player) {
			final Player player = (Player) event.getPlayer();
			// The title must match the translated shopname and the holder must be the closing
			// player; together these pick out the inventory created by the no-argument shop
			// command.
			if (event.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopname")))
					&& event.getInventory().getHolder() == player) {
				String playersRank = null;
				File shopFolder = new File(plugin.getDataFolder(), "Shop Data");
				File shopFile = new File(shopFolder, "Shop Prices.yml");
				YamlConfiguration shopPrices = YamlConfiguration.loadConfiguration(shopFile);
				for (String rank : shopPrices.getConfigurationSection("Shop").getKeys(false)) {
					//check users rank
					if (player.hasPermission("simple.sell." + rank)) {
						// There is no break, so a player who holds several sell permissions gets
						// the last matching rank in the section's key order.
						playersRank = rank;
					}
				}
				
				// A null result means no rank matched: everything is given back, dropping what doesn't
				// fit, and there is no deposit.
				Double bal = ItemPrices.getPrice(player, playersRank, event.getInventory().getContents());
				if (bal == null) {
					for (ItemStack stack : event.getInventory().getContents()) {
						if (stack == null) {
							continue;
						}
						for (ItemStack stackDrop : player.getInventory().addItem(stack).values()) {
							player.getWorld().dropItem(player.getLocation(), stackDrop);
							String dropMessage = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("itemDropMessage"));
							player.sendMessage(dropMessage.replace("%itemname", stack.getType().toString().toLowerCase().replace('_', ' ')));
						}
					}
					bal = 0.0;
				}
				
				// A delay of 0 runs the refresh on the next server tick, after the close has
				// finished, so the client shows the returned items.
				new BukkitRunnable() {

			        @Override
			        public void run() {
			          //update the players inventory
			        	 player.updateInventory();
					}
			    }.runTaskLater(plugin, 0L);
				
				// A zero total, for example when every item was unpriced and handed back, skips
				// the deposit.
				if (bal == 0.0) {
					return;
				}
				
				EconomyResponse response = Main.economy.depositPlayer(player.getName(), bal);
				if (response.transactionSuccess()) {
					String soldMessage = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("itemsSoldMessage"));
					player.sendMessage(soldMessage.replace("%amount", Main.economy.format(response.amount))
							.replace("%balance", Main.economy.format(response.balance)));
				} else {
					player.sendMessage(String.format(ChatColor.RED + "An error occured: %s", response.errorMessage));
				}
			}
		}
	}
}
