// Stand-in for Bukkit's Server: one plain class holding what the stand-in server shares (see standin.StandIn).
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {

	/** Where players' messages and the server's reports are printed. */
	public final PrintStream out;
	public final World world = new World();
	public final List<Recipe> recipes = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private List<Runnable> due = new ArrayList<>();

	public Server(PrintStream out) {
		this.out = out;
	}

	public Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(holder, title, size);
	}

	public Iterator<Recipe> recipeIterator() {
		return recipes.iterator();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/** Every task runs on the tick after it is scheduled. */
	public void schedule(Runnable task) {
		due.add(task);
	}

	public void tick() {
		List<Runnable> now = due;
		due = new ArrayList<>();
		now.forEach(Runnable::run);
	}
}
