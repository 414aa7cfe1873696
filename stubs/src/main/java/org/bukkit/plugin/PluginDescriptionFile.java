package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API's description of a plug-in, read from its plugin.yml. */
public class PluginDescriptionFile {

	private final Map<String, Object> values;

	public PluginDescriptionFile(InputStream stream) {
		this.values = new Yaml().load(stream);
	}

	public String getName() {
		// A missing name gives the text null; Bukkit rejects such a plugin.yml.
		return String.valueOf(this.values.get("name"));
	}

	public String getVersion() {
		return String.valueOf(this.values.get("version"));
	}

	public String getMain() {
		return String.valueOf(this.values.get("main"));
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) this.values.get("commands");
	}
}
