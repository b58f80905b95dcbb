/*
 * Turns a newly written sign whose first line is [SimpleShop] or [Est], in any letter case, into a
 * shop sign or an estimate sign. It does this by replacing that line with the colour-coded text
 * from the shopsign or estsign config key.
 */
package me.teldaza.events;

import me.teldaza.shop.Main;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class SignCreateEvent implements Listener{
	
	private Main plugin = Main.plugin;
    public SignCreateEvent(Main instance){
            plugin = instance;
    }
    
    @EventHandler
    public void signCreate(SignChangeEvent event) {
		Player player = event.getPlayer();
		if (event.getLine(0).equalsIgnoreCase("[SimpleShop]")) {
			// Without simple.sign.create the sign keeps the text as typed, and no message is sent.
			if (player.hasPermission("simple.sign.create")) {
				player.sendMessage(ChatColor.GREEN + "Shop created");
				event.setLine(0, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopsign")));
			}
		} else if (event.getLine(0).equalsIgnoreCase("[Est]")) {
			if (player.hasPermission("simple.sign.create")) {
				player.sendMessage(ChatColor.GREEN + "Estimate sign created");
				event.setLine(0, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("estsign")));
			}
		}
	}
}
