package me.longbow122.BowLotteries;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import me.longbow122.BowLotteries.utils.LottoTimer;
import me.longbow122.BowLotteries.utils.LottoUtils;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** The /lotto jobs, the countdown, the join greeting and the placeholders, on one stand-in server with the plugin enabled. */
class LottoTest {

	@TempDir
	static File dir;
	static StandInServer server;
	static Main plugin;
	static StandInPlayer alice;
	static StandInPlayer bob;

	@BeforeAll
	static void enable() throws Exception {
		server = new StandInServer(new File(dir, "plugins"));
		plugin = (Main) server.load(LottoTest.class.getClassLoader());
		// Both hold bl.use, the permission the player commands need; Carol, in the permission
		// test, joins with none.
		alice = server.join("Alice", "bl.use");
		bob = server.join("Bob", "bl.use");
	}

	@BeforeEach
	void reset() {
		// Removes every better so that no bet carries over; the countdown time is left as it was.
		new LottoUtils().removeAllLottoMembers();
		plugin.getConfig().set("multiBet", true);
		// Both balances go back to 1000 so that each test's money sums start from the same figure.
		server.economy.setBalance(alice, 1000);
		server.economy.setBalance(bob, 1000);
	}

	/**
	 * Clears the captured output first and returns a copy, so the list holds only this line's
	 * messages and later clears leave it alone.
	 */
	static List<String> run(CommandSender sender, String line) {
		server.out.clear();
		server.run(sender, line);
		return new ArrayList<String>(server.out);
	}

	/** lotto.yml as saved. */
	static YamlConfiguration saved() {
		// Reads the file fresh on each call, so checks see what the plugin wrote to disk rather
		// than what it holds in memory.
		return YamlConfiguration.loadConfiguration(plugin.getLottoFile());
	}

	static long tickets(StandInPlayer player) {
		// A player with no entry reads as 0 tickets.
		return saved().getLong("betters." + player.getUniqueId());
	}

	static double balance(StandInPlayer player) {
		return server.economy.getBalance(player);
	}

	/**
	 * A bl.use player gets 4 help lines and the console gets 6, the last of them for reload; an
	 * unknown subcommand gets the same help.
	 */
	@Test
	void helpShowsTheMenuForTheSendersPermissions() {
		List<String> help = run(alice, "lotto help");
		assertEquals(4, help.size());
		assertEquals("[Alice] /lotto bet <amount> - buy lotto tickets", help.get(0));
		List<String> adminHelp = run(server.console, "lotto help");
		assertEquals(6, adminHelp.size());
		assertEquals("/lotto reload - reload the config and draw the lotto now", adminHelp.get(5));
		assertEquals(help, run(alice, "lotto anything"));
	}

	/**
	 * At a price of 100 a ticket, 3 tickets take 300, which leaves 1000 - 300 = 700, and totalBet
	 * becomes 300.
	 */
	@Test
	void firstBetTakesTheMoneyAndGrowsThePool() {
		assertEquals(asList("[Alice] [Lotto] You bet 300!", "[Broadcast] [Lotto] Alice bought 3 tickets for 300!"),
			run(alice, "lotto bet 3"));
		assertEquals(700, balance(alice));
		assertEquals(3, tickets(alice));
		assertEquals(300, saved().getLong("totalBet"));
	}

	/**
	 * Bets of 3 and then 2 tickets make 5 tickets and a total of 500. Six more would make 11, past
	 * the cap of 10, so that bet is refused and the balance stays at 1000 - 500 = 500.
	 */
	@Test
	void furtherBetWithMultiBetAddsTicketsUpToTheCap() {
		run(alice, "lotto bet 3");
		assertEquals(asList("[Alice] [Lotto] You bet 200!", "[Broadcast] [Lotto] Alice bought 2 tickets for 200!"),
			run(alice, "lotto bet 2"));
		assertEquals(5, tickets(alice));
		assertEquals(500, saved().getLong("totalBet"));
		assertEquals(singletonList("[Alice] [Lotto] You may hold at most 10 tickets."), run(alice, "lotto bet 6"));
		assertEquals(5, tickets(alice));
		assertEquals(500, balance(alice));
	}

	/**
	 * With multiBet off, a second bet is refused even though 3 + 1 stays under the cap, and
	 * nothing more is charged.
	 */
	@Test
	void furtherBetWithoutMultiBetIsRefused() {
		plugin.getConfig().set("multiBet", false);
		run(alice, "lotto bet 3");
		assertEquals(singletonList("[Alice] [Lotto] You have already bet in this lotto."), run(alice, "lotto bet 1"));
		assertEquals(3, tickets(alice));
		assertEquals(700, balance(alice));
	}

	/**
	 * With 250, a bet of 3 tickets (300) is refused, and it is still refused after Bob has bet. A
	 * bet of 2 tickets (200) goes through and leaves 50, so even 1 ticket (100) then costs too
	 * much.
	 */
	@Test
	void betWithoutEnoughMoneyChangesNothing() {
		server.economy.setBalance(alice, 250);
		String noMoney = "[Alice] [Lotto] You cannot afford that. One ticket costs 100.";
		assertEquals(singletonList(noMoney), run(alice, "lotto bet 3"));
		assertFalse(saved().contains("betters"));
		run(bob, "lotto bet 1");
		assertEquals(singletonList(noMoney), run(alice, "lotto bet 3"));
		run(alice, "lotto bet 2");
		assertEquals(singletonList(noMoney), run(alice, "lotto bet 1"));
		assertEquals(2, tickets(alice));
		assertEquals(50, balance(alice));
	}

	/**
	 * Zero, eleven, a fraction and a value beyond the long range are each refused, and so is the
	 * console. No bet is saved and no money is taken.
	 */
	@Test
	void betRefusesBadAmountsAndTheConsole() {
		assertEquals(singletonList("[Alice] [Lotto] You cannot buy zero tickets."), run(alice, "lotto bet 0"));
		assertEquals(singletonList("[Alice] [Lotto] You may hold at most 10 tickets."), run(alice, "lotto bet 11"));
		assertEquals(singletonList("[Alice] 1.5 is not a number."), run(alice, "lotto bet 1.5"));
		assertEquals(singletonList("[Alice] 99999999999999999999 is not a number."), run(alice, "lotto bet 99999999999999999999"));
		assertEquals(singletonList("Only a player can run this command."), run(server.console, "lotto bet 2"));
		assertFalse(saved().contains("betters"));
		assertEquals(1000, balance(alice));
	}

	@Test
	void betWithoutAnAmountExplainsTheCommand() {
		assertEquals(singletonList("[Alice] [Lotto] Use /lotto bet <amount>. A ticket costs 100; at most 10 tickets."),
			run(alice, "lotto bet"));
	}

	/**
	 * Each line shows tickets times price, so 3 and 2 tickets give 300 and 200; the closing line
	 * appears even when there are no bets.
	 */
	@Test
	void betsListsTheMoneyEachBetterBet() {
		assertEquals(asList("[Alice] [Lotto] No bets have been placed! Why not become the first?", "[Alice] [Lotto] That is every bet."),
			run(alice, "lotto bets"));
		run(alice, "lotto bet 3");
		run(bob, "lotto bet 2");
		assertEquals(asList("[Alice] Alice: 300", "[Alice] Bob: 200", "[Alice] [Lotto] That is every bet."), run(alice, "lotto bets"));
	}

	/**
	 * 3725 seconds is 3600 + 120 + 5, which is one hour, two minutes and five seconds; Betters
	 * counts players, not tickets.
	 */
	@Test
	void infoShowsThePoolTheBettersAndTheTimeLeft() {
		run(alice, "lotto bet 3");
		LottoTimer.setLottoTime(3725);
		assertEquals(asList("[Bob] Pool: 300", "[Bob] Betters: 1", "[Bob] Time left: 1 hours, 2 minutes and 5 seconds."),
			run(bob, "lotto info"));
	}

	/**
	 * Carol has no permissions; Alice holds bl.use, which is not enough for forcestart or reload.
	 */
	@Test
	void withoutPermissionTheCommandIsRefused() throws Exception {
		String noPerms = "[Carol] [Lotto] You do not have permission to do that.";
		assertEquals(singletonList(noPerms), run(server.join("Carol"), "lotto info"));
		assertEquals(singletonList("[Alice] [Lotto] You do not have permission to do that."), run(alice, "lotto forcestart"));
		assertEquals(singletonList("[Alice] [Lotto] You do not have permission to do that."), run(alice, "lotto reload"));
	}

	/**
	 * The winner takes the whole pool of 500. If Alice wins she has 1000 - 300 + 500 = 1200 and
	 * Bob keeps 800; if Bob wins he has 1000 - 200 + 500 = 1300. The draw resets the timer from 10
	 * to 300 and leaves one scheduled task. A lone better gets the 300 back along with the fail
	 * broadcast, and with no betters only the fail is broadcast. The drawn-early line goes to the
	 * console itself, so it has no name prefix.
	 */
	@Test
	void forcestartPaysTheWinnerRefundsALoneBetterOrFails() {
		String restart = "[Broadcast] [Lotto] A new lotto has started! Buy tickets with /lotto bet <amount>.";
		String forced = "[Lotto] The lotto was drawn early.";
		String fail = "[Broadcast] [Lotto] Too few players bet, so nobody won the lotto.";
		run(alice, "lotto bet 3");
		run(bob, "lotto bet 2");
		LottoTimer.setLottoTime(10);
		List<String> out = run(server.console, "lotto forcestart");
		String winner = balance(alice) == 1200 ? "Alice" : "Bob";
		assertEquals(winner.equals("Alice") ? 800 : 1300, balance(bob));
		assertEquals(asList("[Broadcast] [Lotto] " + winner + " won the lotto and takes 500!", restart, forced), out);
		assertEquals(winner, saved().getString("lastWinner"));
		assertFalse(saved().contains("betters"));
		assertEquals(300, LottoTimer.getLottoTime());
		assertEquals(1, server.tasks.size());

		double before = balance(alice);
		run(alice, "lotto bet 3");
		assertEquals(asList("[Alice] [Lotto] You were the only better, so your 300 was refunded.", fail, restart, forced),
			run(server.console, "lotto forcestart"));
		assertEquals(before, balance(alice));
		assertFalse(saved().contains("betters"));

		assertEquals(asList(fail, restart, forced), run(server.console, "lotto forcestart"));
	}

	/**
	 * Every 20 ticks take the time down by one second, as the final drop from 300 to 299 shows.
	 * From 61, the next second brings the one-minute notice. From 1, it draws and sends only the
	 * winner and restart broadcasts, with no drawn-early line.
	 */
	@Test
	void countdownAnnouncesThenDrawsAndStartsAgain() {
		run(alice, "lotto bet 3");
		run(bob, "lotto bet 2");
		LottoTimer.setLottoTime(61);
		server.out.clear();
		ticks(20);
		assertEquals(singletonList("[Broadcast] [Lotto] One minute left! The pool is 500 from 2 betters."), server.out);
		LottoTimer.setLottoTime(1);
		server.out.clear();
		ticks(20);
		assertTrue(server.out.get(0).endsWith(" won the lotto and takes 500!"));
		assertEquals(2, server.out.size());
		assertFalse(saved().contains("betters"));
		ticks(20);
		// The draw set the time back to 300, and one more second of ticks brings it to 299.
		assertEquals(299, LottoTimer.getLottoTime());
	}

	static void ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
	}

	/**
	 * The price is changed in the data folder's config.yml and reload must pick it up, so 2
	 * tickets at 50 cost 100 and leave 900.
	 */
	@Test
	void reloadAppliesTheChangedPrice() throws Exception {
		File file = new File(plugin.getDataFolder(), "config.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		config.set("lottoPrice", 50);
		config.save(file);
		try {
			assertTrue(run(server.console, "lotto reload").contains("[Lotto] Config successfully reloaded!"));
			assertEquals(asList("[Alice] [Lotto] You bet 100!", "[Broadcast] [Lotto] Alice bought 2 tickets for 100!"),
				run(alice, "lotto bet 2"));
			assertEquals(900, balance(alice));
			assertEquals(100, saved().getLong("totalBet"));
			assertTrue(run(alice, "lotto bets").contains("[Alice] Alice: 100"));
		} finally {
			// Puts the price back to 100 and reloads, because the plugin is shared and later tests
			// count on 100 a ticket.
			config.set("lottoPrice", 100);
			config.save(file);
			run(server.console, "lotto reload");
		}
	}

	/**
	 * Joining as exampledev adds a version line after the join message; 1.0 is expected from the
	 * plugin's description.
	 */
	@Test
	void exampleDevIsToldTheVersionOnJoining() throws Exception {
		server.out.clear();
		server.join("exampledev");
		assertEquals(asList("exampledev joined the game", "[exampledev] This server is using BowLotteries! Version: 1.0"), server.out);
	}

	/**
	 * The identifier is the plugin name in lower case. The pool of 500 and the 2 betters come from
	 * the bets, 3725 seconds shows in short form, and an unknown param stays as typed.
	 */
	@Test
	void placeholdersAnswerUnderThePluginsName() {
		run(alice, "lotto bet 3");
		run(bob, "lotto bet 2");
		LottoTimer.setLottoTime(3725);
		LottoUtils.setLastWinnerName("Bob");
		assertEquals("500 2 1h, 2m, 5s Bob %bowlotteries_other%", PlaceholderAPI.setPlaceholders(alice,
			"%bowlotteries_pool% %bowlotteries_betters% %bowlotteries_timeleft% %bowlotteries_lastwinner% %bowlotteries_other%"));
	}
}
