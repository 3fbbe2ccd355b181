// Stand-in for the Bukkit API's PluginDescriptionFile: what a plugin's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
	}

	public PluginDescriptionFile(String name, String version, String main) {
		yaml = new HashMap<String, Object>();
		yaml.put("name", name);
		yaml.put("version", version);
		yaml.put("main", main);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	/**
	 * Bukkit also adds names from an authors list; this stub reads only the single author key.
	 */
	public List<String> getAuthors() {
		Object author = yaml.get("author");
		return author == null ? Collections.<String>emptyList() : Collections.singletonList(author.toString());
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object commands = yaml.get("commands");
		return commands == null ? Collections.<String, Map<String, Object>>emptyMap() : (Map<String, Map<String, Object>>) commands;
	}
}
