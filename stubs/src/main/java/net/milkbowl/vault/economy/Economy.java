// Stand-in for Vault's Economy API (no registry serves it): the two calls the plug-in makes.
package net.milkbowl.vault.economy;

public interface Economy {

	EconomyResponse depositPlayer(String playerName, double amount);

	String format(double amount);
}
