/*
 * Converts '&' colour codes into chat colours for outgoing messages.
 */
package me.longbow122.BowLotteries.utils;

import net.md_5.bungee.api.ChatColor;

public class Utils {
	
	public static String chat(String chat) {
		return ChatColor.translateAlternateColorCodes('&', chat);
	}

}
