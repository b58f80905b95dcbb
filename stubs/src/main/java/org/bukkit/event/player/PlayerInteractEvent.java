// Stand-in for Bukkit's PlayerInteractEvent: a click, with the clicked block or null.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent {

	private final Player player;
	private final Block block;
	private final Action action;

	public PlayerInteractEvent(Player player, Action action, Block block) {
		this.player = player;
		this.action = action;
		this.block = block;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getClickedBlock() {
		return block;
	}

	public Action getAction() {
		return action;
	}

	/** The stand-in world has no block action to cancel. */
	public void setCancelled(boolean cancelled) {
	}
}
