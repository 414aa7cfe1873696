/*
 * Limits how often a player can hit other entities: after a hit lands, further hits by that player
 * are cancelled until a configured number of seconds passes. onEnable reads the config and sets up
 * the cooldown list and listener, onEntityDamageByEntity starts and enforces each player's
 * cooldown, and onCommand serves the asl reload, version and configuration subcommands. All three
 * read the shared configuration field, which reload replaces, so later damage events see the
 * reloaded delay, sound and message values.
 */
package me.vgood.asl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.gravitydevelopment.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ASL extends JavaPlugin implements Listener {
	
	private FileConfiguration configuration;
	private File file;
	/**
	 * Players currently in cooldown; each add in the listener is paired with one scheduled
	 * removal, so a player is in the list at most once.
	 */
	private List<Player> cannotAttack;

	public void onEnable() {
		this.configuration = getConfig();
		// Points at the same config.yml that the reload subcommand reads back into configuration.
		this.file = new File(getDataFolder(), "config.yml");

		// When this is false nothing is registered, so the listener never runs and the cooldown
		// list stays null.
		if (configuration.getBoolean("asl.settings.enabled")) {
			this.cannotAttack = new ArrayList<Player>();

			this.saveDefaultConfig();
			this.getServer().getPluginManager().registerEvents(this, this);

			// The update check runs only when both the enabled and update settings are true.
			if (configuration.getBoolean("asl.settings.update"))
				new Updater(this, 269983, this.getFile(), Updater.UpdateType.DEFAULT, false);

			this.print(String.format("v%s loaded successfully!",
					this.getDescription().getVersion()),
					PrinterType.NORMAL);
		}
	}

	private enum PrinterType {
		NORMAL, WARNING, ERROR
	}

	/**
	 * NORMAL and WARNING lines go to standard output, WARNING with a tag, while ERROR goes to
	 * standard error; each is prefixed with the plugin name in brackets.
	 */
	private void print(String text, PrinterType type) {
		switch (type) {
		case NORMAL:
			System.out.println(String.format("[%s] %s", this.getDescription()
					.getName(), text));
			break;
		case WARNING:
			System.out.println(String.format("[%s] (WARNING) %s", this
					.getDescription().getName(), text));
			break;
		case ERROR:
			System.err.println(String.format("[%s] (ERROR) %s", this
					.getDescription().getName(), text));
			break;
		default:
			break;
		}
	}

	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		if (event.getDamager() instanceof Player) {
			final Player player = (Player) event.getDamager();

			// The first hit is allowed and starts the cooldown; hits during the cooldown are
			// cancelled but do not restart it, because the player is neither re-added nor
			// rescheduled.
			if (!cannotAttack.contains(player)) {
				cannotAttack.add(player);
				// The delay setting is in seconds and is converted to server ticks at 20 per
				// second, so a delay of 2 removes the player after 40 ticks; the task runs on the
				// main thread like the listener.
				Bukkit.getScheduler().scheduleSyncDelayedTask(this,
						new Runnable() {
							public void run() {
								cannotAttack.remove(player);
							}
						}, 20 * configuration.getInt("asl.settings.delay"));
			} else {
				event.setCancelled(true);

				if (configuration.getBoolean("asl.settings.sound.enabled"))
					player.playSound(
							player.getLocation(),
							Sound.valueOf(configuration
									.getString("asl.settings.sound.sound")),
							1, 1);

				if (configuration.getBoolean("asl.messages.cannotAttack.enabled"))
					player.sendMessage(configuration.getString(
							"asl.messages.cannotAttack.message").replace('&','§'));
			}
		}
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
		if (label.equalsIgnoreCase("asl")) {
			// Any argument count other than one sends the usage message and then falls through to
			// return false.
			if ((arguments.length == 0) || arguments.length > 1) {
				sender.sendMessage(configuration.getString("asl.messages.usage").replace('&', '§'));
			} else {
				if (arguments[0].equalsIgnoreCase("reload") || arguments[0].equalsIgnoreCase("rl")) {
					// Either the catch-all permission or the subcommand's own permission grants
					// access.
					if (sender.hasPermission(configuration.getString("asl.permissions.everything"))
							|| sender.hasPermission(configuration.getString("asl.permissions.command.reload"))) {
						// Only the configuration is replaced here; the enabled check and listener
						// registration in onEnable are not repeated, so changing enabled has no
						// effect until the next enable.
						configuration = YamlConfiguration.loadConfiguration(file);

						sender.sendMessage(configuration.getString("asl.messages.successfulReload").replace('&', '§'));
					} else {
						sender.sendMessage(configuration.getString("asl.messages.noPermission").replace('&', '§'));
					}
				} else if (arguments[0].equalsIgnoreCase("version") || arguments[0].equalsIgnoreCase("ver")) {
					if (sender.hasPermission(configuration.getString("asl.permissions.everything"))
							|| sender.hasPermission(configuration.getString("asl.permissions.command.version"))) {
						// Every %v in the message is replaced with the plugin version before the
						// colour codes are converted.
						sender.sendMessage(configuration.getString("asl.messages.version")
								.replaceAll("%v", this.getDescription().getVersion())
								.replace('&', '§'));
					} else {
						sender.sendMessage(configuration.getString("asl.messages.noPermission").replace('&', '§'));
					}
				} else if (arguments[0].equalsIgnoreCase("configuration") || arguments[0].equalsIgnoreCase("config")) {
					if (sender.hasPermission(configuration.getString("asl.permissions.everything"))
							|| sender.hasPermission(configuration.getString("asl.permissions.command.configuration"))) {
						// Echoes the loaded values as indented YAML-style lines; message values
						// are shown raw, with their '&' codes unconverted.
						sender.sendMessage(ChatColor.GRAY + "Configuration" + ChatColor.DARK_GRAY + ":");
						sender.sendMessage("asl");
						sender.sendMessage("  settings:");
						sender.sendMessage(String.format("    enabled: %s", configuration.getBoolean("asl.settings.enabled")));
						sender.sendMessage(String.format("    update: %s", configuration.getBoolean("asl.settings.update")));
						sender.sendMessage(String.format("    delay: %s", configuration.getInt("asl.settings.delay")));
						sender.sendMessage("    sound:");
						sender.sendMessage(String.format("      enabled: %s", configuration.getBoolean("asl.settings.sound.enabled")));
						sender.sendMessage(String.format("      sound: %s", configuration.getString("asl.settings.sound.sound")));
						sender.sendMessage("  permissions:");
						sender.sendMessage(String.format("    everything: %s", configuration.getString("asl.permissions.everything")));
						sender.sendMessage("    commands:");
						sender.sendMessage(String.format("      reload: %s", configuration.getString("asl.permissions.command.reload")));
						sender.sendMessage(String.format("      version: %s", configuration.getString("asl.permissions.command.version")));
						sender.sendMessage(String.format("      configuration: %s", configuration.getString("asl.permissions.command.configuration")));
						sender.sendMessage("  messages:");
						sender.sendMessage(String.format("    noPermission: \"%s\"", configuration.getString("asl.messages.noPermission")));
						sender.sendMessage(String.format("    usage: \"%s\"", configuration.getString("asl.messages.usage")));
						sender.sendMessage(String.format("    version: \"%s\"", configuration.getString("asl.messages.version")));
						sender.sendMessage(String.format("    successfulReload: \"%s\"", configuration.getString("asl.messages.successfulReload")));
						sender.sendMessage("    cannotAttack:");
						sender.sendMessage(String.format("      enabled: %s", configuration.getBoolean("asl.messages.cannotAttack.enabled")));
						sender.sendMessage(String.format("      message: \"%s\"", configuration.getString("asl.messages.cannotAttack.message")));
					} else {
						sender.sendMessage(configuration.getString("asl.messages.noPermission").replace('&', '§'));
					}
				} else
					return false;
				return true;
			}
		}
		return false;
	}
}
