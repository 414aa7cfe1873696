package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server: loads one plug-in from its jar, then runs console lines from
 * standard input (join, perm, as, hit, wait, stop, or a command of the console).
 */
public class Server {

	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(message);
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}
	};
	private JavaPlugin plugin;

	public Server() {
		Bukkit.setServer(this);
	}

	public static void main(String[] arguments) throws Exception {
		Server server = new Server();
		server.load(new File(arguments[0]));
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
			server.run(line);
		}
	}

	public void load(File file) throws Exception {
		this.plugin = this.pluginManager.loadPlugin(file);
	}

	public PluginManager getPluginManager() {
		return this.pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return this.scheduler;
	}

	/** Runs one console line; a throw is reported and the server goes on. */
	public void run(String line) {
		String[] words = line.trim().split("\\s+", 3);
		try {
			switch (words[0]) {
				case "join" -> this.players.put(words[1], new Player(words[1]));
				case "perm" -> this.players.get(words[1]).addPermission(words[2]);
				case "as" -> this.dispatchCommand(this.players.get(words[1]), words[2]);
				case "hit" -> {
					// Only the damager goes into the event, unlike Bukkit's event, which also
					// holds the damaged entity, the cause and the damage; the target's name is
					// only printed.
					EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(Objects.requireNonNullElse(this.players.get(words[1]), new Entity(words[1])));
					this.pluginManager.callEvent(event);
					System.out.println(words[1] + " hit " + words[2] + ": " + (event.isCancelled() ? "cancelled" : "landed"));
				}
				case "wait" -> this.scheduler.advance(Long.parseLong(words[1]));
				default -> this.dispatchCommand(this.console, line);
			}
		} catch (Exception e) {
			System.out.println("Error in '" + line + "': " + e);
		}
	}

	/** Runs the plug-in's command; when it returns false, sends the sender the usage from plugin.yml. */
	public void dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		// Only names under commands in plugin.yml are found here; Bukkit also resolves the aliases
		// listed there.
		Map<String, Object> command = this.plugin.getDescription().getCommands().get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
			return;
		}
		String usage = String.valueOf(command.get("usage"));
		if (!this.plugin.onCommand(sender, new Command(usage), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(usage.replace("<command>", words[0]));
		}
	}
}
