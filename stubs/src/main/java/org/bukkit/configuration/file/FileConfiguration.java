package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Bukkit API's file configuration: values under dotted paths, with defaults. */
public class FileConfiguration {

	protected final Map<String, Object> values = new LinkedHashMap<>();
	private FileConfiguration defaults;
	private boolean copyDefaults;

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	private static Object find(Map<String, Object> section, String path) {
		Object value = section;
		for (String key : path.split("\\.")) {
			value = value instanceof Map<?, ?> map ? map.get(key) : null;
		}
		return value;
	}

	public Object get(String path) {
		Object value = find(this.values, path);
		return value == null && this.defaults != null ? this.defaults.get(path) : value;
	}

	public boolean getBoolean(String path) {
		return this.get(path) instanceof Boolean value && value;
	}

	public int getInt(String path) {
		return this.get(path) instanceof Number value ? value.intValue() : 0;
	}

	public String getString(String path) {
		Object value = this.get(path);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = this.values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		// A null value is kept as a null entry, which save then writes out; Bukkit's set removes
		// the path instead.
		section.put(keys[keys.length - 1], value);
	}

	/** Sets each default value that this configuration lacks. */
	@SuppressWarnings("unchecked")
	private void copy(Map<String, Object> section, String prefix) {
		section.forEach((key, value) -> {
			if (value instanceof Map) {
				this.copy((Map<String, Object>) value, prefix + key + ".");
			} else if (find(this.values, prefix + key) == null) {
				this.set(prefix + key, value);
			}
		});
	}

	public void save(File file) throws IOException {
		if (this.copyDefaults && this.defaults != null) {
			this.copy(this.defaults.values, "");
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(options).dump(this.values));
	}
}
