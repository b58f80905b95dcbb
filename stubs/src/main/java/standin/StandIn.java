// Stand-in for a Bukkit server with Vault and an economy plug-in (none can be had here). It loads one
// plug-in jar (or classes folder) in a class loader of its own, gives it plugins/<name>/ as its data
// folder, enables it, and then turns typed lines into players' commands and events; see README.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The world is kept as maps keyed by typed words: players by name, signs and chests by the label
 * after sign or chest, balances by player name. The constructor loads and enables the plug-in, and
 * each call to line then acts out one input line and ticks the server, until stop clears running.
 */
public class StandIn {

	private static final Logger log = Logger.getLogger("Minecraft");
	private final Server server;
	private final JavaPlugin plugin;
	private final CommandSender console;
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Block> blocks = new HashMap<>();
	private final Map<String, Inventory> chests = new HashMap<>();
	private final Map<String, Double> balances = new HashMap<>();
	private final Economy economy = new Economy() {
		@Override
		public EconomyResponse depositPlayer(String name, double amount) {
			// A negative deposit leaves the balance as it was and reports 0 deposited, with an
			// error message.
			if (amount < 0) {
				return new EconomyResponse(0, balances.getOrDefault(name, 0.0), "Cannot deposit negative funds");
			}
			// Adds to an existing balance, or starts one at the amount for a name that never
			// joined.
			balances.merge(name, amount, Double::sum);
			return new EconomyResponse(amount, balances.get(name), null);
		}

		@Override
		public String format(double amount) {
			// Locale.ROOT keeps "." as the decimal separator whatever the default locale is, so
			// 3.456 gives "3.46".
			return String.format(Locale.ROOT, "%.2f", amount);
		}
	};
	private boolean running = true;

	public StandIn(File folder, File pluginFile, boolean withEconomy, PrintStream out) throws Exception {
		// Removing the existing root handlers leaves the handler below as the only output, so each
		// record reaches out once as "[LEVEL] message".
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		server = new Server(out);
		// Must come before the plug-in is loaded, since BukkitRunnable finds the server through
		// Bukkit.getServer().
		Bukkit.setServer(server);
		// Each lambda builds a new ItemStack on every call, so no two callers share one stack.
		server.recipes.add(() -> new ItemStack(Material.STICK, 4, (short) 0));
		server.recipes.add(() -> new ItemStack(Material.WOOL, 1, (short) 14));
		server.recipes.add(() -> new ItemStack(Material.DIAMOND_BLOCK, 1, (short) 0));
		console = message -> out.println("[console] " + message);
		// Only a name is registered for Vault, so lookups by that name succeed though no Vault
		// classes are loaded.
		server.getPluginManager().addPlugin(() -> "Vault");
		// With --no-economy nothing is registered, and getRegistration(Economy.class) then returns
		// null.
		if (withEconomy) {
			server.getServicesManager().register(Economy.class, economy);
		}
		// Child first, so that every start has fresh statics even where the plug-in's classes are
		// on the caller's class path too (the tests).
		URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, StandIn.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						// findClass searches only the plug-in file; a miss falls back to the
						// normal parent-first lookup.
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		PluginDescriptionFile description;
		// findResource also searches only the plug-in file; without a plugin.yml it returns null
		// and openStream throws, so the constructor fails.
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		// The main class must extend JavaPlugin and have a no-argument constructor, or the
		// exception propagates out of the constructor.
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		// init has to run before enabling, so onEnable already sees the server, description and
		// data folder, for example ./plugins/X for a plug-in named X.
		plugin.init(server, description, new File(folder, "plugins/" + description.getName()));
		server.getPluginManager().addPlugin(plugin);
		// Only a RuntimeException from enabling is caught; it is logged, the plug-in is disabled,
		// and the constructor still returns.
		try {
			server.getPluginManager().enablePlugin(plugin);
		} catch (RuntimeException e) {
			log.severe("Error occurred while enabling " + plugin.getName() + ": " + e);
			server.getPluginManager().disablePlugin(plugin);
		}
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public boolean isRunning() {
		return running;
	}

	/** Acts out one typed line, then runs the tasks that are due. */
	public void line(String line) {
		// Runs of spaces count as one separator; an empty or blank line gives the single word "",
		// which the first branch ignores.
		String[] words = line.trim().split(" +");
		Player player = players.get(words[0]);
		if (words[0].isEmpty()) {
			return;
		} else if (words[0].equals("stop")) {
			stop();
			return;
		} else if (words[0].equals("join") && words.length > 1) {
			players.put(words[1], new Player(words[1], Arrays.asList(words).subList(2, words.length)));
			balances.put(words[1], 0.0);
		} else if (words.length > 1 && words[1].startsWith("/") && (player != null || words[0].equals("console"))) {
			command(player != null ? player : console, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else if (player == null || words.length < 2) {
			server.out.println("* unknown player or line: " + line);
		} else {
			// Bad input inside act, such as an unknown material, a non-number or a missing word,
			// throws a RuntimeException and is reported here.
			try {
				act(player, words, line);
			} catch (RuntimeException e) {
				server.out.println("* cannot do " + line + ": " + e);
			}
		}
		// Reached for every line except blank ones and stop, including unknown lines, so due tasks
		// run after each.
		server.tick();
	}

	private void act(Player player, String[] words, String line) {
		switch (words[1]) {
		case "sign":
			// The limit of 4 keeps the text after the label whole; "|" with -1 keeps trailing
			// empty parts, and copyOf pads or cuts to four, so "x|y" gives x, y, "", "".
			String[] lines = Arrays.copyOf(line.trim().split(" +", 4)[3].split("\\|", -1), 4);
			for (int i = 0; i < 4; i++) {
				lines[i] = lines[i] == null ? "" : lines[i];
			}
			SignChangeEvent change = new SignChangeEvent(player, lines);
			server.getPluginManager().callEvent(change);
			// Stores the lines as the event holds them after the listeners ran, replacing any
			// earlier block with that label.
			blocks.put(words[2], new Block(Material.WALL_SIGN, new Sign(change.getLines())));
			server.out.println("* sign " + words[2] + ": " + String.join("|", change.getLines()));
			break;
		case "click":
			// An unknown label gives the event a null block.
			server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, blocks.get(words[2])));
			break;
		case "chest":
			// A placed container at block X, named on first use (a renamed chest).
			player.openInventory(chests.computeIfAbsent(words[2],
					at -> new Inventory(new Block(Material.CHEST, null), ChatColor.translateAlternateColorCodes('&', line.trim().split(" +", 4)[3]), 27)));
			break;
		case "hold":
			player.setItemInHand(item(words[2], words[3]));
			break;
		case "give":
			player.getInventory().addItem(item(words[2], words[3]));
			break;
		case "put":
			if (player.getOpenInventory() == null) {
				server.out.println("* " + player.getName() + " has no inventory open");
			} else {
				player.getOpenInventory().addItem(item(words[2], words[3]));
			}
			break;
		case "close":
			Inventory closed = player.closeInventory();
			if (closed != null) {
				server.getPluginManager().callEvent(new InventoryCloseEvent(player, closed));
			}
			break;
		// Empty slots are filtered out; balances.get finds a value for every joined player, since
		// join sets it to 0.0.
		case "show":
			server.out.println("* " + player.getName() + " has: " + Arrays.toString(Arrays.stream(player.getInventory().getContents()).filter(s -> s != null).toArray())
					+ "; dropped: " + player.getWorld().getDropped(player.getLocation()) + "; balance: " + economy.format(balances.get(player.getName())));
			break;
		default:
			server.out.println("* unknown line: " + line);
		}
	}

	private static ItemStack item(String material, String amount) {
		// "wool#14" gives WOOL with data 14; without "#" the data is 0, and an unknown name makes
		// Material.valueOf throw.
		String[] parts = material.toUpperCase(Locale.ROOT).split("#");
		return new ItemStack(Material.valueOf(parts[0]), Integer.parseInt(amount), parts.length > 1 ? Short.parseShort(parts[1]) : 0);
	}

	/** Routes a command to its executor; false from it shows the usage from plugin.yml. */
	private void command(CommandSender sender, String label, String[] args) {
		// The label must match a command name from plugin.yml exactly.
		PluginCommand command = plugin.getCommand(label);
		// A missing command, a command without an executor and a disabled plug-in all give the
		// same message.
		if (command == null || command.getExecutor() == null || !plugin.isEnabled()) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			// The usage is shown only when it is not empty, with "<command>" replaced by the
			// label: "/<command> buy" under label shop gives "/shop buy".
			if (!command.getExecutor().onCommand(sender, command, label, args) && !command.getUsage().isEmpty()) {
				sender.sendMessage(command.getUsage().replace("<command>", label));
			}
		} catch (RuntimeException e) {
			// The exception is logged only; the sender gets no message.
			log.severe("Unhandled exception executing /" + label + " in " + plugin.getName() + ": " + e);
		}
	}

	public void stop() {
		// running makes stop run once, so the plug-in is disabled once even when stop is called
		// again at the end of main.
		if (running) {
			running = false;
			server.getPluginManager().disablePlugin(plugin);
		}
	}

	public static void main(String[] args) throws Exception {
		// Accepts one argument, or two with --no-economy first; anything else exits with status 2.
		if (args.length == 0 || args.length > 2 || (args.length == 2 && !args[0].equals("--no-economy"))) {
			System.err.println("usage: java -jar standin-server.jar [--no-economy] <plug-in jar>");
			System.exit(2);
		}
		// Autoflush and UTF-8, so each line appears at once and non-ASCII text is kept.
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		// The economy is registered only with a single argument, and the working directory holds
		// the plugins folder.
		StandIn standIn = new StandIn(new File("."), new File(args[args.length - 1]), args.length == 1, out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// Ends on a stop line, which clears running, or at the end of input.
		for (String line; standIn.isRunning() && (line = in.readLine()) != null;) {
			standIn.line(line);
		}
		// Disables the plug-in when input ran out; after a stop line it does nothing.
		standIn.stop();
	}
}
