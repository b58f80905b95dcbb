// Stand-in for Bukkit's BukkitRunnable: tasks run on the stand-in server's next tick.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	public void runTaskLater(Plugin plugin, long delay) {
		Bukkit.getServer().schedule(this);
	}
}
