// Stand-in for Bukkit's TreeSpecies: six species with data values 0 to 5.
package org.bukkit;

public enum TreeSpecies {
	GENERIC, REDWOOD, BIRCH, JUNGLE, ACACIA, DARK_OAK;

	public byte getData() {
		return (byte) ordinal();
	}
}
