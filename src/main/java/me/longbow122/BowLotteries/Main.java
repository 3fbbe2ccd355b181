/*
 * Boots the lottery plugin. On enable it makes sure lotto.yml and config.yml exist on disk, runs
 * the config updater against the bundled config.yml, hooks a Vault economy, registers the /lotto
 * executor and join listener, and starts a repeating countdown task whose scheduler ID is kept in
 * a static field. The static instance and economy fields let other classes reach the plugin and
 * Vault without being handed references. A round ends through beginLottoWin, which cancels the
 * countdown, pays out or announces failure, and schedules a fresh countdown. After a reload,
 * fixAllConstants re-reads cached message strings here and in the other classes.
 */
package me.longbow122.BowLotteries;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import me.longbow122.BowLotteries.commands.Lotto;
import me.longbow122.BowLotteries.listeners.LongbowJoin;
import com.tchristofferson.configupdater.ConfigUpdater;
import me.longbow122.BowLotteries.utils.LottoTimer;
import me.longbow122.BowLotteries.utils.LottoUtils;
import org.bstats.bukkit.Metrics;
import me.longbow122.BowLotteries.utils.Placeholders;
import me.longbow122.BowLotteries.utils.Utils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/*
	 * Create instance for main!
	 */
	private static Main instance;
	
	/*
	 * Plugin constants
	 */
	private File lotto = new File(getDataFolder(), "lotto.yml");
	/**
	 * Parsed contents of lotto.yml, loaded once in onEnable; changes made through getLottoConfig
	 * reach disk when saveLottoFile is called.
	 */
	private FileConfiguration lottoConfig;
	private LottoUtils lu;
	private Lotto l;
	private LottoTimer lt;
	/**
	 * Static so getEco can hand the Vault economy to classes without a plugin reference; stays
	 * null when setupEconomy fails.
	 */
	private static Economy econ;
	
	@Override
	public void onEnable() {
		// Set first because Lotto's field initializers call Main.getInstance(), so it must be
		// non-null before the executor is built.
		instance = this;
		// Copies the bundled lotto.yml only when none exists, so existing data is kept; it must
		// run before loading so the loader finds a file.
		if (!lotto.exists()) {
			saveResource("lotto.yml", false);
		}
		
		lottoConfig = YamlConfiguration.loadConfiguration(lotto);
		saveDefaultConfig();
		File config = new File(getDataFolder(), "config.yml");
	      try {
	    	  List<String> ignoredSections = new ArrayList<String>();
	          // An empty ignored list means no section of config.yml is exempt from the update.
	          ConfigUpdater.update(this, "config.yml", config, ignoredSections);
	      } catch (IOException ex) {
	          getLogger().log(Level.SEVERE, "Could not save the file to: " + config, ex);
	      }
		// Re-reads config.yml so getConfig() reflects the file as just updated rather than the
		// copy cached before the update.
		reloadConfig();
		PluginManager pm = getServer().getPluginManager();
		// setupEconomy has already disabled the plugin when it returns false; returning here keeps
		// the command, listener and timer from being registered.
		if (!setupEconomy()) {
			getLogger().log(Level.SEVERE, "THIS PLUGIN WILL DISABLE DUE TO YOU NOT HAVING A ECONOMY PLUGIN.");
			getLogger().log(Level.SEVERE, "IF YOU ARE UNSURE ON HOW TO FIX THIS, PLEASE CONTACT THE DEVELOPER ON HIS DISCORD");
			getLogger().log(Level.SEVERE, "plugindev#0000");
			pm.disablePlugin(this);
			System.out.println("ECONOMY IS NULL");
			return;
		}
		
		/*
		 * Call commands
		 */
		l = new Lotto(this);
		// This LottoUtils and LottoTimer are separate objects from the ones Lotto and the
		// scheduled task create; Lotto refreshes its own in fixLottoConstants.
		lu = new LottoUtils();
		lt = new LottoTimer();
	    getCommand("lotto").setExecutor(l);
	    
	    /*
	     * Listeners
	     */
	    LongbowJoin lj = new LongbowJoin(this);
	    pm.registerEvents(lj, this);
	    
	    /*
	     * Lotto TimeCheck
	     */
	    startLottoCountdown();
	    getLogger().info("Listeners enabled!");
	    getLogger().info("Lotto timer enabled!");
	    
	    /*
	     * Placeholders
	     */
	    if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
	    	new Placeholders(this).register();
	    	getLogger().info("Placeholders enabled!");
	    }
	    
	    /*
	     * bStats
	     */
	    int pluginId = 8062;
	    new Metrics(this, pluginId);
	    getLogger().info("Metrics Enabled!");
	    getLogger().info("BowLotteries has successfully been enabled!");
	    
	    /*
	     * Set last winner variable
	     */
	    LottoUtils.setLastWinnerName(getLottoConfig().getString("lastWinner"));
	}

	/*
	 * When the plugin disables...
	 */
	@Override
	public void onDisable() {
		getLogger().info("BowLotteries has successfully been disabled!");
		saveDefaultConfig();
	}
	
	/*
	 * Sets up economy
	 */
    private boolean setupEconomy()
    {
        // Fails in two stages, Vault missing and then no Economy service registered; either way
        // the plugin disables itself and returns false.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            getLogger().log(Level.SEVERE, "THIS PLUGIN WILL DISABLE DUE TO YOU NOT HAVING VAULT.");
            getLogger().log(Level.SEVERE, "IF YOU ARE UNSURE ON HOW TO FIX THIS, PLEASE CONTACT THE DEVELOPER ON HIS DISCORD");
            getLogger().log(Level.SEVERE, "plugindev#0000");
            getServer().getPluginManager().disablePlugin(this);
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
        	getLogger().log(Level.SEVERE, "THIS PLUGIN WILL DISABLE DUE TO YOU NOT HAVING A ECONOMY PLUGIN.");
        	getLogger().log(Level.SEVERE, "IF YOU ARE UNSURE ON HOW TO FIX THIS, PLEASE CONTACT THE DEVELOPER ON HIS DISCORD");
        	getLogger().log(Level.SEVERE, "plugindev#0000");
            getServer().getPluginManager().disablePlugin(this);
            return false;
        }
        econ = rsp.getProvider();
        // A registration whose provider is null still counts as a failure.
        return econ != null;
    }
    
    public static Economy getEco() {
    	return econ;
    }
    
	/*
	 * Gets instance of main class
	 */
	public static Main getInstance() {
		return instance;
	}
	
	/*
	 * Gets lotto config files
	 */
    public File getLottoFile() {
        return lotto;
    }
    
    public FileConfiguration getLottoConfig() {
        return lottoConfig;
    }
   
    public void saveLottoFile() {
        // lottoConfig is null until onEnable loads it, so an early call does nothing instead of
        // throwing.
        if (lotto == null || lottoConfig == null)
         return;
        try {
            getLottoConfig().save(lotto);
        } catch (IOException x) {
            getLogger().log(Level.SEVERE, "Could not save the file to " + lotto, x);
        }
    }
    
    /**
     * Read while the plugin object is constructed, before onEnable; fixAllConstants overwrites
     * both after a reload.
     */
    private String lottoFail = getConfig().getString("lottoFail");
    private String prefix = getConfig().getString("prefix");
    
    //Is the lotto empty?
    private static boolean lottoEmpty = false;
    //Specific Lotto timer task ID
    public static int LottoCountdownId;
    
    /*
     * Get/set lottoWin variables
     */
    public static boolean isLottoEmpty() {
    	return lottoEmpty;
    }
    public static void setIsLottoEmpty(boolean bool) {
    	lottoEmpty = bool;
    }
    
    /*
     * Start Lotto Countdown
     */
    public void startLottoCountdown() {
        // lottoTime is read from config each time a countdown starts, so a reloaded value applies
        // from the next countdown on.
        long lottoTime = getConfig().getLong("lottoTime");
        LottoTimer.setLottoTime(lottoTime);
        // Bukkit counts in ticks: a 20-tick delay and period run LottoTimer about once a second at
        // the normal 20 ticks per second; the returned ID is what beginLottoWin cancels.
        LottoCountdownId = getServer().getScheduler().scheduleSyncRepeatingTask(this,
        	new LottoTimer(), 20L, 20L);
        }
    
    /*
     * Begin lotto win process!
     */
    public void beginLottoWin() {
    	// Cancelling first stops the old countdown from ticking while the round is settled;
    	// startLottoCountdown later stores the new task's ID.
    	getServer().getScheduler().cancelTask(LottoCountdownId);
        String winner = lu.pickWinner();
        // The empty flag is read right after pickWinner, so its state then decides whether a prize
        // is paid; it is cleared on both branches so the next round starts unflagged.
        if (isLottoEmpty() == true) {
        	setIsLottoEmpty(false);
        	startLottoCountdown();
        	Bukkit.broadcastMessage(Utils.chat(prefix + lottoFail));
        	if (getConfig().getBoolean("lottoStart") == true) { Bukkit.broadcastMessage(Utils.chat(prefix + getConfig().getString("startMessage"))); }
        	return;
        } else {
        	setIsLottoEmpty(false);
    	    lu.giveWinnerPrize(winner);
    	    startLottoCountdown();
    	    if (getConfig().getBoolean("lottoStart") == true) { Bukkit.broadcastMessage(Utils.chat(prefix + getConfig().getString("startMessage"))); }
        }
    }
    
    /*
     * Fix constants
     */
    public void fixAllConstants() {
    	prefix = getConfig().getString("prefix");
        lottoFail = getConfig().getString("lottoFail");
        // Must follow reloadConfig, since each call copies values out of getConfig().
        l.fixLottoConstants();
        lu.fixUtilsConstants();
        lt.fixLottoTimerConstants();
        System.out.println("All constants fixed!");
    }
}
