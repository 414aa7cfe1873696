package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for the Bukkit API's plug-in base class: its files, config.yml, log and server. */
public abstract class JavaPlugin {

	private Server server;
	private PluginDescriptionFile description;
	private File file;
	private File dataFolder;
	private File configFile;
	private Logger logger;
	private FileConfiguration config;

	/** Called by the server that loads the plug-in, before it is enabled. */
	public final void init(Server server, PluginDescriptionFile description, File file) {
		this.server = server;
		this.description = description;
		this.file = file;
		this.dataFolder = new File(file.getParentFile(), description.getName());
		this.configFile = new File(this.dataFolder, "config.yml");
		this.logger = new Logger(description.getName(), null) {
			@Override
			public void log(LogRecord record) {
				System.out.println("[" + this.getName() + "] " + record.getMessage());
			}
		};
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
		return false;
	}

	/** The data folder's config.yml, with the jar's config.yml as its defaults; loaded once. */
	public FileConfiguration getConfig() {
		if (this.config == null) {
			this.reloadConfig();
		}
		return this.config;
	}

	public void reloadConfig() {
		this.config = YamlConfiguration.loadConfiguration(this.configFile);
		this.config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(
				this.getClass().getClassLoader().getResourceAsStream("config.yml"), StandardCharsets.UTF_8)));
	}

	public void saveConfig() {
		try {
			this.getConfig().save(this.configFile);
		} catch (IOException e) {
			this.logger.severe("Could not save " + this.configFile + ": " + e);
		}
	}

	/** Copies the jar's config.yml into the data folder, only when no file is there yet. */
	public void saveDefaultConfig() {
		if (!this.configFile.exists()) {
			try {
				this.dataFolder.mkdirs();
				Files.copy(this.getClass().getClassLoader().getResourceAsStream("config.yml"), this.configFile.toPath());
			} catch (IOException e) {
				this.logger.severe("Could not save " + this.configFile + ": " + e);
			}
		}
	}

	public File getDataFolder() {
		return this.dataFolder;
	}

	public File getFile() {
		return this.file;
	}

	public PluginDescriptionFile getDescription() {
		return this.description;
	}

	public Logger getLogger() {
		return this.logger;
	}

	public Server getServer() {
		return this.server;
	}
}
