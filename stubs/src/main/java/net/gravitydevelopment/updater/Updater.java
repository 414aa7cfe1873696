package net.gravitydevelopment.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Gravity's Updater. The real one asks a public update server that cannot be reached
 * here; this one asks the server that the system property updater.url names.
 */
public class Updater {

	public enum UpdateType {
		DEFAULT
	}

	/** Downloads the newest file into the update folder when its version is not the plug-in's. */
	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
		String server = System.getProperty("updater.url");
		if (server == null) {
			plugin.getLogger().info("No update server is set (updater.url): no update check.");
			return;
		}
		try (InputStream answer = new URL(server + "?projectIds=" + id).openStream()) {
			List<Map<String, String>> files = new Yaml().load(answer);
			Map<String, String> newest = files.get(files.size() - 1);
			String name = newest.get("name");
			if (name.substring(name.lastIndexOf('v') + 1).equals(plugin.getDescription().getVersion())) {
				plugin.getLogger().info("Up to date: " + name);
				return;
			}
			File update = new File(new File(file.getParentFile(), "update"), file.getName());
			update.getParentFile().mkdirs();
			try (InputStream download = new URL(newest.get("downloadUrl")).openStream()) {
				Files.copy(download, update.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			plugin.getLogger().info("Downloaded " + name + " to " + update);
		} catch (IOException e) {
			plugin.getLogger().warning("The update check failed: " + e);
		}
	}
}
