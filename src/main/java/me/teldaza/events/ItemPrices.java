/*
 * Holds per-rank sell price tables read from Shop Data/Shop Prices.yml under the plugin's data
 * folder, one instance per rank, and each instance adds itself to a shared static list when it is
 * constructed. Prices are keyed by material name, a '#', and the legacy data byte. getPrice totals
 * the value of a whole inventory for a rank and hands unpriced stacks back to the player, while
 * getSinglePrice values one stack. reload empties the list so the sell command can rebuild it from
 * the file.
 */
package me.teldaza.events;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.teldaza.shop.Main;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemPrices {

	/**
	 * Shared by every instance and read by the name constructor; the Main-taking constructor
	 * replaces the value that was taken from Main.plugin when the class loaded.
	 */
	private static Main plugin = Main.plugin;
	public ItemPrices(Main plugin) {
		ItemPrices.plugin = plugin;
	}

	public static List<ItemPrices> itemPrices = new ArrayList<ItemPrices>();

	private String name;

	private HashMap<String, Double> items = new HashMap<String, Double>();

	public ItemPrices(String name) {
		File shopFolder = new File(plugin.getDataFolder(), "Shop Data");
		File shopFile = new File(shopFolder, "Shop Prices.yml");
		YamlConfiguration shopPrices = YamlConfiguration.loadConfiguration(shopFile);
		for (String itemName : shopPrices.getConfigurationSection("Shop." + name).getKeys(false)) {
			// Entries priced 0.0, which the shop's create and update commands write, are skipped,
			// so only items with a nonzero price can be sold.
			if (!(Double.valueOf(shopPrices.getString("Shop." + name + "." + itemName + ".price")) == 0.0)) {
				items.put(itemName, shopPrices.getDouble("Shop." + name + "." + itemName + ".price"));

				if (plugin.getConfig().getBoolean("debug")) {
					plugin.logToConsole().info(plugin.getName() + ": item loaded for rank: " + name + " - " + itemName + " - " 
							+ shopPrices.getDouble("Shop." + name + "." + itemName + ".price"));
				}
			}
		}

		this.name = name;
		itemPrices.add(this);
	}

	public String getRankName() {
		return this.name;
	}

	@SuppressWarnings("deprecation")
	public static Double getPrice(Player p, String rankName, ItemStack[] items) {
		for (ItemPrices i : itemPrices) {
			if (rankName == null) {
				continue;
			}
			if (i.getRankName().equals(rankName)) {
				double bal = 0;
				for (ItemStack stack : items) {
					if (stack == null) {
						continue;
					}
					// The data byte is part of the key, so a stack of 10 priced at 2.5 under
					// STONE#0 adds 25.0. Any stack without a key is put back into the player's
					// inventory, and whatever does not fit is dropped at the player's location.
					if (i.items.get(stack.getType().toString() + "#" + stack.getData().getData()) != null) {
						bal += 
								(i.items.get(stack.getType().toString() + "#" + stack.getData().getData())) 
								* stack.getAmount();
					} else {
						HashMap<Integer, ItemStack> drop;
						drop = p.getInventory().addItem(stack);
						if (!drop.isEmpty()) {
							for (ItemStack stackDrop : drop.values()) {
								p.getWorld().dropItem(p.getLocation(), stackDrop);
								String dropMessage = ChatColor.translateAlternateColorCodes
										('&', plugin.getConfig().getString("itemDropMessage"));
								p.sendMessage(dropMessage.replace("%itemname", stack.getType().
										toString().toLowerCase().replace('_', ' ')));
							}
						}
					}
				}
				return bal;
			}
		}

		// Returns null when the rank is null or no table has that name, and in that case no items
		// are handed back.
		return null;
	}

	@SuppressWarnings("deprecation")
	public static Double getSinglePrice(Player p, String rankName, ItemStack item) {
		for (ItemPrices i : itemPrices) {
			if (rankName == null) {
				continue;
			}
			if (i.getRankName().equals(rankName)) {
				if (item == null) {
					continue;
				}
				// Unlike getPrice, an unpriced or null stack yields null here and is not given
				// back to the player.
				if (i.items.get(item.getType().toString() + "#" + item.getData().getData()) == null) {
					continue;
				}
				return (i.items.get(item.getType().toString() + "#" + item.getData().getData())) * item.getAmount();
			}
		}
		return null;
	}

	public static void reload() {
		for (ItemPrices i : itemPrices) {
			i.name = null;
			i.items.clear();
		}
		itemPrices.clear();
	}
}
