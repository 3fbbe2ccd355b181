// Stand-in for the Bukkit API's Plugin.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.logging.Logger;

public interface Plugin {

	PluginDescriptionFile getDescription();

	Logger getLogger();

	InputStream getResource(String filename);

	boolean isEnabled();
}
