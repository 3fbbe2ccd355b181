// Stand-in for the Bukkit API's YamlConstructor: SnakeYAML's safe constructor.
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConstructor extends SafeConstructor {

	public YamlConstructor() {
		super(new LoaderOptions());
	}
}
