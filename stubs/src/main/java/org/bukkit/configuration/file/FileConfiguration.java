// Stand-in for Bukkit's FileConfiguration: a configuration read from and written to a YAML file
// through snakeyaml, with defaults that copyDefaults(true) writes out on save.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class FileConfiguration extends ConfigurationSection {

	private boolean copyDefaults;

	public FileConfiguration() {
		super(new LinkedHashMap<String, Object>());
	}

	/**
	 * Returns the configuration itself; Bukkit returns a separate FileConfigurationOptions object
	 * holding these settings.
	 */
	public FileConfiguration options() {
		return this;
	}

	/** No header is kept, so there is none to copy. */
	public FileConfiguration copyHeader(boolean value) {
		return this;
	}

	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public void save(File file) throws IOException {
		if (copyDefaults && defaults != null) {
			for (String key : defaults.getKeys(false)) {
				map.putIfAbsent(key, defaults.get(key));
			}
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, writer);
		}
	}

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		}
	}

	@SuppressWarnings("unchecked")
	public void load(InputStream in) throws InvalidConfigurationException {
		try {
			Object root = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
			if (root != null && !(root instanceof Map)) {
				throw new InvalidConfigurationException("Top level is not a map");
			}
			map = root == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) root;
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
	}
}
