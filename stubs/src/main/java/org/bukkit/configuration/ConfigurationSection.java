// Stand-in for the Bukkit API's ConfigurationSection: keys in file order; a dotted path reaches a nested section.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

	Set<String> getKeys(boolean deep);

	Object get(String path);

	String getString(String path);

	List<String> getStringList(String path);

	int getInt(String path);

	long getLong(String path);

	boolean getBoolean(String path);

	boolean getBoolean(String path, boolean def);

	boolean contains(String path);

	boolean isSet(String path);

	void set(String path, Object value);

	boolean isConfigurationSection(String path);

	ConfigurationSection getConfigurationSection(String path);
}
