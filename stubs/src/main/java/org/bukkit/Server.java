// Stand-in for the Bukkit API's Server: the members that plugins here call.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	BukkitScheduler getScheduler();

	int broadcastMessage(String message);

	OfflinePlayer getOfflinePlayer(UUID id);

	Player getPlayer(UUID id);
}
