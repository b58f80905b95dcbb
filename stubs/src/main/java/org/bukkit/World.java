// Stand-in for Bukkit's World: keeps the items dropped at each location.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class World {

	private final Map<Location, List<ItemStack>> dropped = new HashMap<>();

	public void dropItem(Location location, ItemStack item) {
		dropped.computeIfAbsent(location, l -> new ArrayList<>()).add(item);
	}

	public List<ItemStack> getDropped(Location location) {
		return dropped.getOrDefault(location, new ArrayList<>());
	}
}
