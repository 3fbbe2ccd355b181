// Stand-in for the Bukkit API's YamlRepresenter: SnakeYAML's representer.
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Representer;

public class YamlRepresenter extends Representer {

	public YamlRepresenter() {
		super(new DumperOptions());
	}
}
