/*
 * Handles the shop command for players: with no arguments it opens the sell inventory, and the
 * update, reload and create subcommands maintain Shop Prices.yml and the in-memory price tables.
 * Each subcommand needs its own simple.shop.* permission in addition to simple.shop.command. A
 * subcommand whose name, argument count or permission does not match falls through to the final
 * error message. Prices are stored under Shop.<rank>.<MATERIAL#data>.price, and new entries are
 * written as 0.0, which ItemPrices treats as unsellable until an admin sets a value.
 */
package me.teldaza.shop;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import me.teldaza.events.ItemPrices;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class SellCommand implements CommandExecutor{
                        
    private Main plugin = Main.plugin;
    public SellCommand(Main instance){
            plugin = instance;
    }
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (!(sender instanceof Player)) //players only
	    {
	        sender.sendMessage(ChatColor.RED + "This command is for players only");
	        return true;
	    }
		
		Player player = (Player) sender;
		
		if(!player.hasPermission("simple.shop.command")) {
			player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
			// Returning false makes Bukkit also show the command's usage text from plugin.yml.
			return false;
		}
		
		File shopFolder = new File(plugin.getDataFolder(), "Shop Data");
		File shopFile = new File(shopFolder, "Shop Prices.yml");
		YamlConfiguration shopPrices = YamlConfiguration.loadConfiguration(shopFile);
		//open normal shop
	    if (args.length == 0) 
	    {
	    	// Only works in permission mode. The inventory has 6 rows of 9 slots, is held by the
	    	// player and carries the shopname title, which is the exact combination the close
	    	// listeners check for.
	    	if (!plugin.getConfig().getBoolean("usePermissions")) {
	    		player.sendMessage(ChatColor.RED + "You can't use this command when it rank mode!");
	    		return true;
	    	} else {
	    		player.openInventory(Bukkit.createInventory(player, 6 * 9, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("shopname"))));
	    		return false;
	    	}
	    }
	    
	    //update the shop config file
	    if (args.length == 1 && args[0].equalsIgnoreCase("update") && player.hasPermission("simple.shop.update")) {
	        ItemStack itemStack;
            
            for (String rank : shopPrices.getConfigurationSection("Shop").getKeys(false)) {
            	// A recipe iterator can be walked only once, so a fresh one is fetched for each
            	// rank.
            	Iterator<Recipe> iterator = Bukkit.recipeIterator(); // Getting recipe list
            	for (TreeSpecies treeType : TreeSpecies.values()) {
	                itemStack = new ItemStack(Material.SAPLING, 1, treeType.getData());
	                // Only missing keys are added, so prices already set are kept; each sapling
	                // species gets its own data byte in the key.
	                if (!shopPrices.getConfigurationSection("Shop." + rank).getKeys(false).contains(itemStack.getType().toString() + 
							"#" + itemStack.getData().getData())) {
	                	shopPrices.set("Shop." + rank + "." + itemStack.getType().toString() + "#" + itemStack.getData().getData() 
								+ ".price", 0.0);
	                }
	            }
            	
            	 while (iterator.hasNext()) { // Getting all default crafting recipes of server
     	            itemStack = iterator.next().getResult();
     	            if (!shopPrices.getConfigurationSection("Shop." + rank).getKeys(false).contains(itemStack.getType().toString() + "#" + itemStack.getData().getData())) {
     	            	shopPrices.set("Shop." + rank + "." + itemStack.getType().toString() + "#" + itemStack.getData().getData() 
								+ ".price", 0.0);
     	            }
     	      	}
            	// Every material also gets a #0 entry, except where that key is already present,
            	// for example from a recipe result with data byte 0.
            	for (final Material m : Material.values()) {
            		if (!shopPrices.getConfigurationSection("Shop." + rank).getKeys(false).contains(m.toString() + "#0")) {
            			shopPrices.set("Shop." + rank + "." + m.toString() + "#0" + ".price", 0.0);
	           		}
            	}
            }
            
            
            
            try {
				// A failed save is logged but the command still returns true, so the player sees
				// no error.
				shopPrices.save(shopFile);
			} catch (IOException e) {
				plugin.logToConsole().severe(String.format("[%s] - Error could not save: Shop Prices.yml", plugin.getDescription().getName()));
				e.printStackTrace();
			}
	    	
	    	return true;
	    }
	    
	    if (args.length == 1 && args[0].equalsIgnoreCase("reload") && player.hasPermission("simple.shop.reload")) {
	    	try {
	    		// Clear once the file has loaded, so a file that fails keeps the old prices, and before
	    		// the rebuild, or the rebuilt instances would be added alongside the stale ones.
	    		// Each constructor rereads the file itself; this load only lists the ranks.
				shopPrices.load(shopFile);
	    		ItemPrices.reload();
				plugin.ranks.clear();
				for (String rankName : shopPrices.getConfigurationSection("Shop").getKeys(false)) {
					// The ranks list, which the rank-mode close listener checks, is only filled
					// when usePerms is false.
					if (!plugin.usePerms) {
						plugin.ranks.add(rankName);
					}
		        	new ItemPrices(rankName);
		        }
		        
		        // Also rereads the main config, so message templates, sign texts and the shop
		        // title pick up any edits.
		        plugin.reloadConfig();
	    		player.sendMessage(ChatColor.GREEN + "Config's reloaded");
				return true;
			} catch (IOException | InvalidConfigurationException e) {
				e.printStackTrace();
				return false;
			}
	    	
	    } else if (args.length == 2 && args[0].equalsIgnoreCase("create") && player.hasPermission("simple.shop.create")) {
	    	// The whole name must be lowercase letters a to z: vip passes, while VIP or vip2 is
	    	// rejected.
	    	if ((Pattern.matches("[a-z]+", args[1])) == false) {
	    		player.sendMessage(ChatColor.RED + "The rank can only be letters or numbers. Usage: /shop create <RankName>");
	    		return false;
	    	} else if (shopPrices.contains("Shop." + args[1])) {
	    		player.sendMessage(ChatColor.RED + "There is already a shop with that name. Usage: /shop create <RankName>");
	    		return false;
	    	} else {
	    		player.sendMessage(shopPrices.getString("Shop." + args[1], ""));
	    		Iterator<Recipe> iterator = Bukkit.recipeIterator(); // Getting recipe list
		        ItemStack itemStack;
		       	// Records the material names of recipe results so the fallback loop below adds a
		       	// #0 entry only for materials that no recipe produced.
		       	final HashSet<String> itemNames = new HashSet<String>();
	            for (TreeSpecies treeType : TreeSpecies.values()) {
	                itemStack = new ItemStack(Material.SAPLING, 1, treeType.getData());
	                shopPrices.set("Shop." + args[1].toLowerCase() + "." + itemStack.getType().toString() + "#" + itemStack.getData().getData()
	            		+ ".price", 0.0);
	            }
	            	
	            while (iterator.hasNext()) { // Getting all default crafting recipes of server
	   	            itemStack = iterator.next().getResult();
	   	            shopPrices.set("Shop." + args[1].toLowerCase() + "." + itemStack.getType().toString() + "#" 
	   	            				+ itemStack.getData().getData() + ".price", 0.0);
	   	            itemNames.add(itemStack.getType().toString());
	   	      	}
	            for (final Material m : Material.values()) {
	           		if (!itemNames.contains(m.toString())) {
	               		shopPrices.set("Shop." + args[1].toLowerCase() + "." + m.toString() + "#0" + ".price", 0.0);
	               	}
	           	}
	        	try {
					// Nothing is loaded into ItemPrices here. The new rank needs a reload before
					// its prices can be used, and all of its prices start at 0.0.
					shopPrices.save(shopFile);
					player.sendMessage(ChatColor.GREEN + "Shop created give the permission: " + ChatColor.UNDERLINE + "simple.sell." + args[1]
										+ ChatColor.RESET + ChatColor.GREEN + " to allow the user to have acess to the shop.");
					player.sendMessage(ChatColor.GREEN + "Make sure to give the minus permission to the ranks that inherit permissions to stop "
										+ "players getting the wrong selling price!");
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
	        	return true;
	    	}
	    } else{
	    	player.sendMessage(ChatColor.RED + "You do not have permission for this command or typed the command wrong!");
	    	return false;
	    }
	}
}
