/*
 * Handles the same two sign headings as the permission-mode listener, opening the shop or
 * estimating the held item's price. Here the rank is read from the sign's second line with colour
 * codes stripped, so different signs can serve different ranks.
 */
package me.teldaza.events.sign;

import me.teldaza.events.ItemPrices;
import me.teldaza.shop.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class SignInteractRankEvent implements Listener {
	
	private Main plugin;
	
	public SignInteractRankEvent(Main instance) {
		plugin = instance;
	}
	
	@EventHandler
	public void signUse(PlayerInteractEvent event) {
		
		Player player = event.getPlayer();
		
		if ((event.getClickedBlock() != null) && (event.getClickedBlock().getType() == Material.WALL_SIGN || event.getClickedBlock().getType() == Material.SIGN_POST) && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			
			Sign sign = (Sign) event.getClickedBlock().getState();
			
			// Headings are compared after translating & codes, since the sign stores real colour
			// codes.
			if (sign.getLine(0).equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopsign")))) {
				if (player.hasPermission("simple.sign.use")) {
					player.openInventory(Bukkit.getServer().createInventory(player, 54, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopname"))));
					// Records the rank this player is now browsing in Main's shopUsers map, keyed
					// by UUID; opening another shop sign overwrites the entry.
					plugin.shopUsers.put(player.getUniqueId(), ChatColor.stripColor(sign.getLine(1)));
					event.setCancelled(true);
				}
			} else if (sign.getLine(0).equals(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("estsign")))) {
				if (player.hasPermission("simple.sign.est")) {
					// The second line is passed on as typed, so an unknown rank name goes straight
					// to the price lookup; a null price sends itemEstNoMessage instead.
					if (ItemPrices.getSinglePrice(player, ChatColor.stripColor(sign.getLine(1)), player.getItemInHand()) != null) {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("itemEstMessage").replace("%price", String.valueOf(ItemPrices.getSinglePrice(player, ChatColor.stripColor(sign.getLine(1)), player.getItemInHand())))));
					} else {
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("itemEstNoMessage")));
					}
					// Cancelling only after the permission check leaves the sign usable as normal
					// for players without it.
					event.setCancelled(true);
				}
			}
			
		}
		
	}
	
}
