/*
 * Starts the plugin: it binds Vault's economy, fills config defaults, builds or loads Shop
 * Prices.yml under the Shop Data folder, then registers one of two listener pairs depending on
 * usePermissions. Rank mode pairs SignInteractRankEvent with InvCloseRankEvent and fills the ranks
 * list. Permission mode pairs SignInteractEvent with InvCloseEvent. Listeners receive this
 * instance through their constructors and reach shared state such as shopUsers through it.
 */
package me.teldaza.shop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import me.teldaza.events.ItemPrices;
import me.teldaza.events.SignCreateEvent;
import me.teldaza.events.permission.InvCloseEvent;
import me.teldaza.events.permission.SignInteractEvent;
import me.teldaza.events.sign.InvCloseRankEvent;
import me.teldaza.events.sign.SignInteractRankEvent;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.TreeSpecies;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Set at the start of onEnable and cleared in onDisable, so it is null whenever the plugin is
	 * not enabled.
	 */
	public static Main plugin;
	
	private static final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Stays null when setupEconomy fails; the plugin is then disabled before any listener is
	 * registered.
	 */
	public static Economy economy = null;
	
	//UUID is player and string is the rank they are currently viewing in sign shop
	public HashMap<UUID, String> shopUsers = new HashMap<>();
	
	//list of all the sales ranks
	public List<String> ranks = new ArrayList<>();
	
	//checks whether to use permissions or not 
	public boolean usePerms;
	
	@Override
    public void onEnable(){
		
		//setup vault API
		plugin = this;
		// Vault is checked first, so without an economy provider no files are touched and nothing
		// is registered.
		if (!setupEconomy()) {
            log.severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
		
		PluginManager manager = getServer().getPluginManager();
		
		// copyDefaults merges the bundled config.yml values into the loaded config and saveConfig
		// writes them out before createConfigs checks the file.
		getConfig().options().copyHeader(true);
		getConfig().options().copyDefaults(true);
		saveConfig();
		createConfigs();
		// createConfigs disables the plugin when it cannot write the generated price file, so
		// registration has to stop here.
		if (!isEnabled()) {
			return;
		}
		
		// Only one listener pair is registered, so a change to usePermissions takes effect on the
		// next enable.
		if (!getConfig().getBoolean("usePermissions")) {
			usePerms = false;
			manager.registerEvents(new InvCloseRankEvent(this), this);
			manager.registerEvents(new SignInteractRankEvent(this), this);
		} else {
			usePerms = true;
			manager.registerEvents(new SignInteractEvent(this), this);
			manager.registerEvents(new InvCloseEvent(this), this);
		}
		getCommand("shop").setExecutor(new SellCommand(this));
		manager.registerEvents(new SignCreateEvent(this), this);
		
		
	}
	
	@Override
	public void onDisable() {
		plugin = null;
		// Clearing ranks matters because createConfigs appends to it; without this a re-enable
		// would list every rank twice.
		shopUsers.clear();
		ranks.clear();
	}
	
	public Logger logToConsole() {
		return log;
	}
	
	public void createConfigs() {
		
		File config = new File(this.getDataFolder(), "config.yml");
		
		File folder = new File(this.getDataFolder(), "Shop Data");
		
		File shop = new File(folder, "Shop Prices.yml");
		
		if (config.exists()) {
			// Keys missing from an existing config are added one at a time and saved at once.
			if (getConfig().get("debug") == null) {
				getConfig().set("debug", false);
				this.saveConfig();
			}
			if (getConfig().get("usePermissions") == null) {
				getConfig().set("usePermissions", false);
				this.saveConfig();
			}
		}
		
		// Default prices are generated only when the whole "Shop Data" folder is absent. If only
		// the file is missing, one with an empty Shop section is written.
		if (!folder.exists()) {
			folder.mkdir();
			YamlConfiguration shopPrices = YamlConfiguration.loadConfiguration(shop);
			
			Iterator<Recipe> iterator = Bukkit.recipeIterator();
			
			HashSet<String> itemNames = new HashSet<>();
			
			logToConsole().info(String.format("[%s] - Creating default shop config", getDescription().getName()));
			
			// Saplings get one entry per TreeSpecies data value; a species whose data value is 2
			// produces the key Shop.default.SAPLING#2.
			for (TreeSpecies treeType : TreeSpecies.values()) {
				ItemStack itemStack = new ItemStack(Material.SAPLING, 1, treeType.getData());
								
				// Setting the node to null first removes any existing subtree; the price child
				// then recreates it with 0.0.
				shopPrices.set("Shop.default." + itemStack.getType().toString() + "#" + itemStack.getData().getData(), null);
				shopPrices.set("Shop.default." + itemStack.getType().toString() + "#" + itemStack.getData().getData() + ".price", 0.0);
								
				itemNames.add(itemStack.getType().toString());
			}
			
			while (iterator.hasNext()) {
				// Each recipe result gets a TYPE#data entry, so a type crafted in several variants
				// gets several keys.
				ItemStack itemStack = iterator.next().getResult();
				
				shopPrices.set("Shop.default." + itemStack.getType().toString() + "#" + itemStack.getData().getData(), null);
				shopPrices.set("Shop.default." + itemStack.getType().toString() + "#" + itemStack.getData().getData() + ".price", 0.0);
				
				itemNames.add(itemStack.getType().toString());
			}
			
			for (Material m : Material.values()) {
				// Only types never seen above get a single #0 entry; a type already seen with any
				// data value gets no #0 key from this loop.
				if (!itemNames.contains(m.toString())) {
					shopPrices.set("Shop.default." + m.toString() + "#0", null);
					shopPrices.set("Shop.default." + m.toString() + "#0" + ".price", 0.0);
				}
			}
			
			try {
				shopPrices.save(shop);
			} catch (IOException e) {
				// Disabling here makes onEnable's isEnabled check skip listener registration, and
				// the return skips loading ranks.
				getServer().getPluginManager().disablePlugin(this);
				log.severe(String.format("[%s] - Disabled due to not being able to write shop file", getDescription().getName()));
				e.printStackTrace();
				return;
			}
		} else if (!shop.exists()) {
			YamlConfiguration shopPrices = YamlConfiguration.loadConfiguration(shop);
			shopPrices.createSection("Shop");
			
			try {
				shopPrices.save(shop);
			} catch (IOException e) {
				log.severe(String.format("[%s] - Disabled due to not being able to write shop file", getDescription().getName()));
				e.printStackTrace();
			}
		}
		
		YamlConfiguration shopPrices = YamlConfiguration.loadConfiguration(shop);
		
		// Each top-level key under Shop is a rank, such as default. ranks is filled only in rank
		// mode, but an ItemPrices is constructed for every rank in both modes.
		for (String rankName : shopPrices.getConfigurationSection("Shop").getKeys(false)) {
			
			if (!getConfig().getBoolean("usePermissions")) {
				ranks.add(rankName);
			}
			
			new ItemPrices(rankName);
			
		}
		
	}
	
	private boolean setupEconomy() {
        // Returns false when Vault is absent or no plugin has registered an Economy service;
        // otherwise it stores the provider in the static field.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }
	
}
