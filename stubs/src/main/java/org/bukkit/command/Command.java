package org.bukkit.command;

/** Stand-in for the Bukkit API's command: what plugin.yml says of it. */
public class Command {

	private final String usage;

	public Command(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return this.usage;
	}
}
