// Stand-in for Bukkit's Location: a spot in the world, told apart by identity only.
package org.bukkit;

public class Location {
}
