/*
 * Settles a sale on closing the shop inventory in rank mode, where the player's rank comes from
 * the plugin's shopUsers map keyed by UUID rather than from permissions. If that rank is not in
 * plugin.ranks, the items are handed back. Otherwise ItemPrices values them, a nonzero total is
 * deposited through Vault, and the player's shopUsers entry is removed once the sale is settled.
 */
package me.teldaza.events.sign;

import java.util.HashMap;

import me.teldaza.events.ItemPrices;
import me.teldaza.shop.Main;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class InvCloseRankEvent implements Listener{
	
	static Main plugin;
    public InvCloseRankEvent(Main instance){
            plugin = instance;
    }
    
	@EventHandler
	public void InvClose(InventoryCloseEvent event) {
		if (event.getPlayer() instanceof Player) {
			final Player player = (Player) event.getPlayer();
			if (event.getInventory().getName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopname")))
					&& event.getInventory().getHolder() == player) {
				//check if the shopper's rank is a known rank
				if(!(plugin.ranks.contains(plugin.shopUsers.get(player.getUniqueId())))) {
					//give the items back, dropping what doesn't fit
					for (ItemStack stack : event.getInventory().getContents()) {
						if (stack == null) {
							continue;
						}
						HashMap<Integer, ItemStack> drop;
						drop = player.getInventory().addItem(stack);
						if (!drop.isEmpty()) {
							for (ItemStack stackDrop : drop.values()) {
								player.getWorld().dropItem(player.getLocation(), stackDrop);
								String dropMessage = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("itemDropMessage"));
								player.sendMessage(dropMessage.replace("%itemname", stack.getType().toString().toLowerCase().replace('_', ' ')));
							}
						}
					}
					
					new BukkitRunnable() {

				        @Override
				        public void run() {
				          //update the players inventory
				        	 player.updateInventory();
						}
				    }.runTaskLater(plugin, 0L);
				}
				
				// For a rank that has no price table the result is null and the handler stops
				// here, which leaves the shopUsers entry in place.
				Double bal = ItemPrices.getPrice(player, plugin.shopUsers.get(player.getUniqueId()), event.getInventory().getContents());
				
				if (bal == null) {
					return;
				}
				
				// Scheduled for the next tick so the client redraws the inventory after getPrice
				// has handed unpriced items back.
				new BukkitRunnable() {

			        @Override
			        public void run() {
			          //update the players inventory
			        	 player.updateInventory();
					}
			    }.runTaskLater(plugin, 0L);
				
				// A zero total means nothing was sold, for example when every stack was unpriced
				// and returned, so only the shopUsers entry is cleared.
				if (bal == 0.0) {
					plugin.shopUsers.remove(player.getUniqueId());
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
				
				// The entry is removed whether or not the deposit succeeded, so the next shop
				// visit needs a fresh entry.
				plugin.shopUsers.remove(player.getUniqueId());
			}
		}
	}
}
