// Stand-in for Bukkit's Inventory: titled slots holding stacks of up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

	private final Object holder;
	private final String name;
	private final ItemStack[] contents;

	public Inventory(Object holder, String name, int size) {
		this.holder = holder;
		this.name = name;
		this.contents = new ItemStack[size];
	}

	/** The player a shop chest was made for, or the block of a placed container. */
	public Object getHolder() {
		return holder;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return contents.length;
	}

	public ItemStack[] getContents() {
		return contents.clone();
	}

	/** Tops up like stacks first, then fills empty slots; returns what doesn't fit by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i];
			int amount = item.getAmount();
			for (int pass = 0; pass < 2; pass++) {
				for (int slot = 0; slot < contents.length && amount > 0; slot++) {
					ItemStack held = contents[slot];
					if (pass == 0 ? held != null && held.isSimilar(item) : held == null) {
						int had = held == null ? 0 : held.getAmount();
						int added = Math.min(64 - had, amount);
						contents[slot] = new ItemStack(item.getType(), had + added, item.getDurability());
						amount -= added;
					}
				}
			}
			if (amount > 0) {
				leftover.put(i, new ItemStack(item.getType(), amount, item.getDurability()));
			}
		}
		return leftover;
	}
}
