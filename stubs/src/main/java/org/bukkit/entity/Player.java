package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** Stand-in for the Bukkit API's player: prints what it is sent and hears, behind its name. */
public class Player extends Entity implements CommandSender {

	private final Set<String> permissions = new HashSet<>();

	public Player(String name) {
		super(name);
	}

	public void addPermission(String node) {
		this.permissions.add(node);
	}

	@Override
	public boolean hasPermission(String node) {
		// Only nodes added by name count; Bukkit also grants the children that plugin.yml
		// declares.
		return this.permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println(this.getName() + ": " + message);
	}

	public Location getLocation() {
		return new Location();
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		System.out.println(this.getName() + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
	}
}
