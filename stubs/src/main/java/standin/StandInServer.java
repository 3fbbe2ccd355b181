// Stand-in for a Bukkit server (no Minecraft in it): loads plugin jars from plugins/ as a server does, provides
// "Vault" with an in-memory economy and "PlaceholderAPI", runs 20 ticks a second and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Serves as server, plugin manager, services manager and scheduler at once, so each of those
 * getters returns this same object, and main drives it by feeding console lines to console and
 * calling tick after each 50 ms sleep.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {

	public final File pluginsFolder;
	public final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	public final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<Class<?>, RegisteredServiceProvider<?>>();
	public final StandInEconomy economy = new StandInEconomy();
	/** Every line printed, colour codes stripped. */
	public final List<String> out = new ArrayList<String>();
	/** Scheduled tasks by id: the task, the tick of its next run and its period. */
	public final Map<Integer, Object[]> tasks = new LinkedHashMap<Integer, Object[]>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();
	private int lastTaskId;
	private long currentTick;

	public final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	};

	/** Becomes the running server; switches bStats off, as an owner does on a machine with no network. */
	public StandInServer(File pluginsFolder) throws Exception {
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage()
					+ (record.getThrown() == null ? "" : " " + record.getThrown()));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		File bStats = new File(pluginsFolder, "bStats/config.yml");
		if (!bStats.exists()) {
			YamlConfiguration config = new YamlConfiguration();
			config.set("enabled", false);
			config.set("serverUuid", UUID.randomUUID().toString());
			config.save(bStats);
		}
		enable(new PluginDescriptionFile("Vault", "stand-in", ""), null);
		enable(new PluginDescriptionFile("PlaceholderAPI", "stand-in", ""), null);
		services.put(Economy.class, new RegisteredServiceProvider<Economy>(economy));
	}

	/** Builds and enables the plugin whose plugin.yml the class loader holds, as a server does with a jar. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		return enable(new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")), loader);
	}

	private JavaPlugin enable(PluginDescriptionFile description, ClassLoader loader) throws Exception {
		JavaPlugin.nextDescription = description;
		JavaPlugin.nextDataFolder = new File(pluginsFolder, description.getName());
		JavaPlugin plugin = loader == null ? new JavaPlugin() { }
			: (JavaPlugin) Class.forName(description.getMain(), true, loader).newInstance();
		plugins.put(description.getName(), plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	public void stop() {
		for (Plugin plugin : plugins.values()) {
			disablePlugin(plugin);
		}
	}

	public void print(String text) {
		String line = ChatColor.stripColor(text);
		out.add(line);
		System.out.println(line);
	}

	/** The player of that name, offline until joined; its id is made from the name, as an offline-mode server does. */
	public StandInPlayer player(String name) {
		StandInPlayer player = players.get(name);
		if (player == null) {
			UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
			player = new StandInPlayer(this, name, id);
			players.put(name, player);
		}
		return player;
	}

	public StandInPlayer join(String name, String... permissions) throws Exception {
		StandInPlayer player = player(name);
		player.permissions.addAll(Arrays.asList(permissions));
		player.online = true;
		print(name + " joined the game");
		PlayerJoinEvent event = new PlayerJoinEvent(player);
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				method.invoke(handler[0], event);
			}
		}
		return player;
	}

	/** Runs a command line as the sender, as typed in chat or at the console. */
	public void run(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		String label = words[0].toLowerCase();
		for (Plugin plugin : plugins.values()) {
			PluginCommand command = plugin.isEnabled() ? ((JavaPlugin) plugin).getCommand(label) : null;
			if (command != null) {
				command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	/** One console line: join, eco, as, papi, or else a console command. */
	public void console(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 3);
		if (words[0].equals("join")) {
			join(words[1], words.length > 2 ? words[2].split("\\s+") : new String[0]);
		} else if (words[0].equals("eco")) {
			if (words.length > 2) {
				economy.setBalance(player(words[1]), Double.parseDouble(words[2]));
			}
			print(words[1] + " has " + economy.getBalance(player(words[1])));
		} else if (words[0].equals("as")) {
			run(player(words[1]), words[2]);
		} else if (words[0].equals("papi")) {
			print(PlaceholderAPI.setPlaceholders(player(words[1]), words[2]));
		} else {
			run(console, line);
		}
	}

	/** One server tick: runs the tasks that are due. */
	public void tick() {
		currentTick++;
		for (Map.Entry<Integer, Object[]> entry : new ArrayList<Map.Entry<Integer, Object[]>>(tasks.entrySet())) {
			Object[] task = entry.getValue();
			if (tasks.containsKey(entry.getKey()) && (Long) task[1] <= currentTick) {
				task[1] = (Long) task[1] + (Long) task[2];
				((Runnable) task[0]).run();
			}
		}
	}

	/**
	 * The plugin argument is ignored, so unlike Bukkit, which refuses to schedule for a disabled
	 * plugin, this accepts the task and never ties it to its plugin.
	 */
	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		lastTaskId++;
		tasks.put(lastTaskId, new Object[] {task, currentTick + delay, period});
		return lastTaskId;
	}

	@Override
	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	/**
	 * Counts every player ever looked up, online or not, and sends them nothing, whereas Bukkit
	 * returns the number of online players the message reached.
	 */
	@Override
	public int broadcastMessage(String message) {
		print("[Broadcast] " + message);
		return players.size();
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		for (StandInPlayer player : players.values()) {
			if (player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return new StandInPlayer(this, null, id);
	}

	@Override
	public Player getPlayer(UUID id) {
		OfflinePlayer player = getOfflinePlayer(id);
		return player.isOnline() ? (Player) player : null;
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/**
	 * Only calls setEnabled(false); unlike Bukkit it leaves the plugin's scheduled tasks running
	 * and its event handlers registered.
	 */
	@Override
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Object[] {listener, method});
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	/** Loads each jar in plugins/, then reads console lines until "stop" or the end of input. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("plugins"));
		File[] jars = server.pluginsFolder.listFiles();
		for (File jar : jars == null ? new File[0] : jars) {
			if (jar.getName().endsWith(".jar")) {
				server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
			}
		}
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			try {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				server.print("Console closed: " + e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					server.stop();
					return;
				}
				if (!line.trim().isEmpty()) {
					try {
						server.console(line);
					} catch (Exception e) {
						server.print("Could not run '" + line + "': " + e);
					}
				}
			}
			server.tick();
			Thread.sleep(50);
		}
	}
}
