/*
 * Handles right-clicks on wall signs and sign posts when permissions decide the rank. A sign whose
 * first line matches the configured shop heading opens a 54-slot shop inventory. A sign matching
 * the estimate heading messages the price of the held item. For the estimate, the rank comes from
 * the player's simple.sell.<rank> permissions, checked against the rank keys in Shop Prices.yml,
 * and ItemPrices.getSinglePrice does the lookup.
 */
package me.teldaza.events.permission;

import java.io.File;

import me.teldaza.events.ItemPrices;
import me.teldaza.shop.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignInteractEvent implements Listener {

	private Main plugin;
	
	public SignInteractEvent(Main instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void signUse(PlayerInteractEvent event) {
		
		Player player = event.getPlayer();
		
		// The null check must come first because clicks in the air carry no block; left clicks and
		// non-sign blocks fall through untouched.
		if ((event.getClickedBlock() != null) && ((event.getClickedBlock().getType() == Material.WALL_SIGN) || event.getClickedBlock().getType() == Material.SIGN_POST) && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			
			Sign sign = (Sign) event.getClickedBlock().getState();
			
			// Configured headings use & colour codes, so they are translated before comparing with
			// the sign text, which holds real colour codes.
			if (sign.getLine(0).equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopsign")))) {
				if (player.hasPermission("simple.sign.use")) {
					player.openInventory(Bukkit.getServer().createInventory(player, 54, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopname"))));
					// The event is cancelled only when the permission passes, so players without
					// it interact with the sign normally.
					event.setCancelled(true);
				}
			} else if (sign.getLine(0).equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("estsign")))) {
				if (player.hasPermission("simple.sign.est")) {
					
					String playersRank = null;
					
					File shopFolder = new File(plugin.getDataFolder(), "Shop Data");
					
					File shopFile = new File(shopFolder, "Shop Prices.yml");
					
					YamlConfiguration shopPrices = YamlConfiguration.loadConfiguration(shopFile);
					
					// Keys are read in file order and a later match overwrites an earlier one, so
					// a player holding both simple.sell.default and simple.sell.vip gets whichever
					// is listed last; with no matching permission the rank stays null.
					for (String rank : shopPrices.getConfigurationSection("Shop").getKeys(false)) {
						if (player.hasPermission("simple.sell." + rank)) {
							playersRank = rank;
						}
					}
					
					// A null price selects the fallback message; otherwise the lookup is repeated
					// to fill in %price.
					if (ItemPrices.getSinglePrice(player, playersRank, player.getItemInHand()) != null) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("itemEstMessage").replace("%price", String.valueOf(ItemPrices.getSinglePrice(player, playersRank, player.getItemInHand())))));
					} else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("itemEstNoMessage")));
					}
					
					event.setCancelled(true);
				}
			}
			
		}
		
	}
	
}
