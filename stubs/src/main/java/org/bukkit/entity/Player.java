// Stand-in for Bukkit's Player: one plain class doing the server's part for a player of the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {

	private final String name;
	private final Set<String> permissions;
	private final Inventory inventory = new Inventory(this, "container.inventory", 36);
	private final Location location = new Location();
	private ItemStack itemInHand;
	private Inventory openInventory;

	public Player(String name, Collection<String> permissions) {
		this.name = name;
		this.permissions = new HashSet<>(permissions);
	}

	public boolean hasPermission(String permission) {
		// Only granted nodes count; Bukkit also applies op status and permission defaults.
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().out.println("[" + name + "] " + message);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public World getWorld() {
		return Bukkit.getServer().world;
	}

	public Location getLocation() {
		return location;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {
		return name;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
		Object[] held = Arrays.stream(inventory.getContents()).filter(Objects::nonNull).toArray();
		// Bukkit would first close any open inventory, firing its close event; this only prints.
		Bukkit.getServer().out.println("* " + name + " opens \"" + inventory.getName() + "\" (" + inventory.getSize() + " slots)"
				+ (held.length == 0 ? "" : " holding " + Arrays.toString(held)));
	}

	/** Takes the open inventory away and returns it (null when none is open). */
	public Inventory closeInventory() {
		Inventory closed = openInventory;
		openInventory = null;
		return closed;
	}

	public Inventory getOpenInventory() {
		// Null when none is open; Bukkit always returns an InventoryView.
		return openInventory;
	}

	/** The client would redraw its inventory; the stand-in has no client. */
	public void updateInventory() {
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}
}
