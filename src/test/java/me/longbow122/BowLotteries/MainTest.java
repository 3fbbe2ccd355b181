package me.longbow122.BowLotteries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.longbow122.BowLotteries.commands.Lotto;
import me.longbow122.BowLotteries.utils.LottoUtils;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

/** Enabling the plugin on the stand-in server, as a server enables it. */
class MainTest {

	@TempDir
	File dir;

	@Test
	void enablesWithVaultAndAnEconomy() throws Exception {
		File data = new File(dir, "plugins/BowLotteries");
		data.mkdirs();
		Files.write(new File(data, "config.yml").toPath(), "lottoPrice: 5\n".getBytes(StandardCharsets.UTF_8));
		// A previous winner on disk is expected to be read back when the plugin enables.
		Files.write(new File(data, "lotto.yml").toPath(), "lastWinner: Bob\n".getBytes(StandardCharsets.UTF_8));
		StandInServer server = new StandInServer(new File(dir, "plugins"));
		Main plugin = (Main) server.load(MainTest.class.getClassLoader());

		assertTrue(plugin.isEnabled());
		assertTrue(server.out.contains("[INFO] [BowLotteries] BowLotteries has successfully been enabled!"));
		assertTrue(plugin.getCommand("lotto").getExecutor() instanceof Lotto);
		// A single scheduled task is expected once the plugin has enabled.
		assertEquals(1, server.tasks.size());
		assertEquals("Bob", LottoUtils.getLastWinnerName());
		// The bundled config is merged in: the owner's price stays and the missing keys are added.
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
		assertEquals(5, config.getInt("lottoPrice"));
		assertTrue(config.contains("lottoTimers.oneSec"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"VAULT.", "A ECONOMY PLUGIN."})
	void disablesWithoutVaultOrAnEconomy(String missing) throws Exception {
		StandInServer server = new StandInServer(new File(dir, "plugins"));
		if (missing.equals("VAULT.")) {
			// The two failures are removing the plugin named Vault and clearing the registered
			// services; the parameter also forms the end of the expected log line.
			server.plugins.remove("Vault");
		} else {
			server.services.clear();
		}
		Main plugin = (Main) server.load(MainTest.class.getClassLoader());

		assertFalse(plugin.isEnabled());
		assertTrue(server.out.contains("[SEVERE] [BowLotteries] THIS PLUGIN WILL DISABLE DUE TO YOU NOT HAVING " + missing));
		// After the disable, the lotto command has no executor and no task is scheduled.
		assertNull(plugin.getCommand("lotto").getExecutor());
		assertTrue(server.tasks.isEmpty());
	}
}
