// Stand-in for Bukkit's Recipe: a crafting recipe by its result.
package org.bukkit.inventory;

public interface Recipe {

	ItemStack getResult();
}
