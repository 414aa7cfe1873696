package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the Bukkit API's scheduler: runs each task on the server's thread once its tick has come. */
public class BukkitScheduler {

	private record Task(long tick, Runnable runnable) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
		this.tasks.add(new Task(this.tick + delay, runnable));
	}

	/** Moves the server's clock on by the given ticks, running the tasks that fall due on the way. */
	public void advance(long ticks) {
		for (long end = this.tick + ticks; this.tick < end;) {
			this.tick++;
			for (Task task : List.copyOf(this.tasks)) {
				if (task.tick() <= this.tick) {
					this.tasks.remove(task);
					task.runnable().run();
				}
			}
		}
	}
}
