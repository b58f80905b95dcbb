// Stand-in for Bukkit's Material: the few materials of the stand-in world.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, WOOD, SAPLING, STICK, WOOL, DIAMOND, DIAMOND_BLOCK, SIGN_POST, WALL_SIGN, CHEST
}
