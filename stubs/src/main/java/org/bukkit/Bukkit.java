// Stand-in for Bukkit's API (no registry serves it): the static gateway to the running stand-in server.
package org.bukkit;

import java.util.Iterator;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Recipe;

public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Inventory createInventory(Object holder, int size, String title) {
		return server.createInventory(holder, size, title);
	}

	public static Iterator<Recipe> recipeIterator() {
		return server.recipeIterator();
	}
}
