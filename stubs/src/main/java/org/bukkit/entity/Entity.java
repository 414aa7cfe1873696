package org.bukkit.entity;

/** Stand-in for the Bukkit API's entity: a named player or mob of the console server. */
public class Entity {

	private final String name;

	public Entity(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
