// Stand-in for Bukkit's ItemStack: a material, a data value and an amount.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack {

	private final Material type;
	private final int amount;
	private final short durability;

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return type;
	}

	public MaterialData getData() {
		return new MaterialData((byte) durability);
	}

	public int getAmount() {
		return amount;
	}

	public short getDurability() {
		return durability;
	}

	public boolean isSimilar(ItemStack other) {
		return type == other.type && durability == other.durability;
	}

	@Override
	public String toString() {
		// Bukkit prints ItemStack{TYPE x N} instead of this TYPE#data xN form.
		return type + "#" + durability + " x" + amount;
	}
}
