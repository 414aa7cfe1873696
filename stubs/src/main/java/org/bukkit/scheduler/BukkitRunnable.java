package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API's runnable that schedules itself. */
public abstract class BukkitRunnable implements Runnable {

	public void runTaskLater(JavaPlugin plugin, long delay) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, delay);
	}
}
