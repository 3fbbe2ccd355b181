/*
 * Listens for player joins and, when the joining player's name matches one hard-coded name
 * (ignoring case), sends that player a coloured message naming the plugin and its version from the
 * plugin description.
 */
package me.longbow122.BowLotteries.listeners;

import me.longbow122.BowLotteries.Main;
import me.longbow122.BowLotteries.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LongbowJoin implements Listener {
	
	private Main main = Main.getInstance();

  public LongbowJoin(Main plugin) {

  }

  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent event) {
    Player player = event.getPlayer();
    String playerName = player.getName();

    if (playerName.equalsIgnoreCase("ExampleDev")) {
      player.sendMessage(Utils.chat("&6&LThis server is using BowLotteries! Version: " + main.getDescription().getVersion()));
    return;
    }

  }
}
