/*
 * Serves lotto values to PlaceholderAPI: each request's params picks the pool total or the better
 * count from a LottoUtils instance, the remaining time from LottoTimer in short form, or the
 * stored last winner's name.
 */
package me.longbow122.BowLotteries.utils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.longbow122.BowLotteries.Main;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion: %<plugin name in lower case>_pool%, _betters%, _timeleft% and _lastwinner%.
 */
public class Placeholders extends PlaceholderExpansion {
	
	private Main main;
	private LottoUtils lu = new LottoUtils();
	
	public Placeholders(Main plugin) {
		main = plugin;
	}
	
	@Override
	public String getIdentifier() {
		return main.getDescription().getName().toLowerCase();
	}
	
	@Override
	public String getAuthor() {
		// The authors list turned into text, so a single author comes out inside brackets.
		return main.getDescription().getAuthors().toString();
	}
	
	@Override
	public String getVersion() {
		return main.getDescription().getVersion();
	}
	
	@Override
	public String onPlaceholderRequest(Player player, String params) {
		switch (params) {
		case "pool":
			return lu.getTotalPool();
		case "betters":
			return lu.getBetterNumbers();
		case "timeleft":
			return LottoUtils.formatTimeShort(LottoTimer.getLottoTime());
		case "lastwinner":
			return LottoUtils.getLastWinnerName();
		default:
			// Any other params gives null, so that placeholder is left as written.
			return null;
		}
	}
}
