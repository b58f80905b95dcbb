/*
 * Runs the SimpleShop plug-in inside a StandIn server rooted in a fresh temporary folder, then
 * checks what it prints and the YAML files it leaves under plugins/SimpleShop. A test first seeds
 * config or price files through set or price when their values must be read at startup. It then
 * calls start, which builds the server over target/classes and plays script lines. Later steps go
 * through run, which plays more lines and returns only the output printed since the previous call.
 * The server field, the output buffer and the seen offset are shared by these helpers, so start
 * must come before any run.
 */
package me.teldaza.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

/** Drives the stand-in server as the README start does: it loads the built plug-in afresh in a temporary folder. */
public class ShopTest {

	/**
	 * Script line that joins player Al holding these permission nodes;
	 * permissionModeSellsAtTheLastRankHeld appends two sell nodes to it, and Bo joins without them
	 * to show what is refused.
	 */
	private static final String SELLER = "join Al simple.sign.create simple.sign.use simple.sign.est simple.shop.command simple.shop.create simple.shop.update simple.shop.reload";

	/**
	 * JUnit makes a new empty folder for each test and deletes it afterwards, so no plug-in files
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandIn server;
	/**
	 * Count of output characters already handed out by run; neither it nor out is reset by a
	 * second start, so output before a restart is never returned twice.
	 */
	private int seen;

	private String start(boolean economy, String... lines) throws Exception {
		// Autoflush is on so each printed line is in the buffer before run reads it; a later start
		// in the same test replaces the server but keeps writing to the same buffer.
		server = new StandIn(folder.getRoot(), new File("target/classes"), economy, new PrintStream(out, true, "UTF-8"));
		return run(lines);
	}

	/** Acts out the lines and returns what was printed since the last call. */
	private String run(String... lines) {
		for (String line : lines) {
			server.line(line);
		}
		String all = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// The whole buffer is decoded again on every call and only the new tail is kept, e.g. with
		// 120 characters seen and 200 now held this returns characters 120 to 199.
		String since = all.substring(seen);
		seen = all.length();
		return since;
	}

	private File file(String name) {
		return new File(folder.getRoot(), "plugins/SimpleShop/" + name);
	}

	private YamlConfiguration yaml(String name) {
		// A file not yet written loads as an empty configuration, so set before start writes a
		// file holding only the one path it was given.
		return YamlConfiguration.loadConfiguration(file(name));
	}

	private void set(String name, String path, Object value) throws IOException {
		YamlConfiguration config = yaml(name);
		config.set(path, value);
		config.save(file(name));
	}

	/**
	 * The item key is MATERIAL#data, e.g. ("default", "DIAMOND#0", 2.5) writes
	 * Shop.default.DIAMOND#0.price as 2.5; the # stays inside the key because paths split only on
	 * dots.
	 */
	private void price(String rank, String item, double price) throws IOException {
		set("Shop Data/Shop Prices.yml", "Shop." + rank + "." + item + ".price", price);
	}

	/** Each item has an entry at 0.0 for the rank. */
	private void assertUnpriced(String rank, String... items) {
		YamlConfiguration prices = yaml("Shop Data/Shop Prices.yml");
		for (String item : items) {
			// contains is checked first because getDouble also gives 0.0 for a missing path, so
			// the equality alone could not tell an unpriced entry from no entry.
			assertTrue(item, prices.contains("Shop." + rank + "." + item + ".price"));
			assertEquals(item, 0.0, prices.getDouble("Shop." + rank + "." + item + ".price"), 0);
		}
	}

	private String sell(String rank, String... puts) {
		// Writes sign 1 with [SimpleShop] on its first line and the rank on its second, clicks it
		// to open the sell chest, puts each item, closes it so the sale happens, and shows Al's
		// inventory, drops and balance.
		List<String> lines = new ArrayList<>(Arrays.asList("Al sign 1 [SimpleShop]|" + rank, "Al click 1"));
		for (String put : puts) {
			lines.add("Al put " + put);
		}
		Collections.addAll(lines, "Al close", "Al show");
		return run(lines.toArray(new String[0]));
	}

	@Test
	public void enableWritesDefaultConfigAndPrices() throws Exception {
		assertTrue(start(true).contains("Creating default shop config"));
		YamlConfiguration config = yaml("config.yml");
		for (String key : new String[] {"debug", "usePermissions", "shopsign", "estsign", "shopname", "itemDropMessage", "itemsSoldMessage", "itemEstMessage", "itemEstNoMessage"}) {
			assertTrue(key, config.contains(key));
		}
		assertUnpriced("default", "SAPLING#0", "SAPLING#5", "STICK#0", "WOOL#14", "DIRT#0", "WALL_SIGN#0");
		assertFalse(yaml("Shop Data/Shop Prices.yml").contains("Shop.default.WOOL#0"));
		run("stop");
		// The assertion also proves the prices file existed after the first boot.
		assertTrue(file("Shop Data/Shop Prices.yml").delete());
		// Since seen was not reset, log holds only this second boot's output, which must carry no
		// SEVERE report although the prices file is gone.
		String log = start(true, SELLER, "Al /shop create vip");
		assertFalse(log, log.contains("SEVERE"));
		assertUnpriced("vip", "DIRT#0");
	}

	@Test
	public void withoutEconomyDisablesItself() throws Exception {
		String log = start(false, SELLER, "Al /shop reload");
		assertTrue(log.contains("[SEVERE] [SimpleShop] - Disabled due to no Vault dependency found!"));
		assertTrue(log.contains("Unknown command"));
		assertFalse(file("config.yml").exists());
	}

	@Test
	public void stopClearsState() throws Exception {
		start(true, SELLER, "Al sign 1 [SimpleShop]|default", "Al click 1");
		JavaPlugin main = server.getPlugin();
		// The plug-in's public ranks, shopUsers and static plugin fields are read by reflection;
		// one sign click leaves exactly one rank loaded.
		assertEquals(1, ((Collection<?>) main.getClass().getField("ranks").get(main)).size());
		run("stop");
		assertTrue(((Collection<?>) main.getClass().getField("ranks").get(main)).isEmpty());
		assertTrue(((java.util.Map<?, ?>) main.getClass().getField("shopUsers").get(main)).isEmpty());
		// get(null) reads the static field.
		assertNull(main.getClass().getField("plugin").get(null));
	}

	@Test
	public void signCreationNeedsPermission() throws Exception {
		String told = start(true, SELLER, "join Bo", "Al sign 1 [simpleshop]|default", "Al sign 2 [EST]|default", "Bo sign 3 [SimpleShop]|default");
		assertTrue(told.contains("[Al] \u00A7aShop created\n* sign 1: \u00A71[SimpleShop]|default||"));
		assertTrue(told.contains("[Al] \u00A7aEstimate sign created\n* sign 2: \u00A71[Est]|default||"));
		assertTrue(told.contains("* sign 3: [SimpleShop]|default||") && !told.contains("[Bo]"));
	}

	@Test
	public void signShopSellsPricedItemsAndGivesTheRestBack() throws Exception {
		price("default", "DIAMOND#0", 2.5);
		start(true, SELLER);
		String told = sell("default", "DIAMOND 3", "DIRT 5");
		assertTrue(told.contains("* Al opens \"\u00A72Sell Shop\" (54 slots)"));
		assertTrue(told.contains("[Al] \u00A7aSold for 7.50, your balance is now 7.50"));
		// Three diamonds at 2.5 pay 7.50 while the unpriced dirt comes back; the next sale adds
		// one dirt to that stack, giving 6 with the balance unchanged.
		assertTrue(told.contains("* Al has: [DIRT#0 x5]; dropped: []; balance: 7.50"));
		assertTrue(sell("default", "DIRT 1").endsWith("* Al has: [DIRT#0 x6]; dropped: []; balance: 7.50\n"));
	}

	@Test
	public void unpricedItemsThatDoNotFitAreDropped() throws Exception {
		price("default", "DIAMOND#0", 1);
		// 2304 stone is 36 slots of 64, filling Al's whole inventory, so the dirt handed back must
		// be dropped while the diamond still sells for 1.00.
		start(true, SELLER, "Al give STONE 2304");
		String told = sell("default", "DIAMOND 1", "DIRT 5");
		assertTrue(told.contains("[Al] \u00A7cYour inventory is full: the dirt was dropped at your feet"));
		assertTrue(told.contains("dropped: [DIRT#0 x5]; balance: 1.00"));
	}

	@Test
	public void unknownSignRankGivesEverythingBack() throws Exception {
		price("default", "DIAMOND#0", 1);
		String told = start(true, SELLER) + sell("nope", "DIAMOND 2");
		assertTrue(told.contains("* Al has: [DIAMOND#0 x2]; dropped: []; balance: 0.00"));
		assertFalse(told.contains("Sold"));
		// A chest Al opens himself under the same title is not treated as a shop: nothing is paid
		// and the dirt put into it does not come back.
		assertTrue(run("Al chest 5 &2Sell Shop", "Al put DIRT 1", "Al close", "Al show").contains("* Al has: [DIAMOND#0 x2]; dropped"));
	}

	@Test
	public void estimateSignTellsThePriceOfTheHeldItem() throws Exception {
		price("default", "DIAMOND#0", 2.5);
		String told = start(true, SELLER, "join Bo", "Al sign 2 [Est]|default", "Al hold DIAMOND 2", "Al click 2", "Al hold DIRT 2", "Al click 2", "Bo click 2");
		// Two diamonds at 2.5 quote 5.0, printed unrounded unlike sale amounts; Bo lacks
		// simple.sign.use and gets no reply.
		assertTrue(told.contains("[Al] \u00A7aThis item sells for 5.0\n[Al] \u00A7cThis item can not be sold here\n"));
		assertFalse(told.contains("[Bo]"));
	}

	@Test
	public void permissionModeSellsAtTheLastRankHeld() throws Exception {
		set("config.yml", "usePermissions", true);
		price("default", "DIAMOND#0", 1);
		price("vip", "DIAMOND#0", 3);
		start(true, SELLER + " simple.sell.default simple.sell.vip");
		// With usePermissions on, the sign's rank line is ignored and vip's price of 3 applies, so
		// two diamonds pay 6.00; the est sign (3.0) and /shop (9.00) follow the same rank.
		assertTrue(sell("whatever", "DIAMOND 2").contains("[Al] \u00A7aSold for 6.00, your balance is now 6.00"));
		assertTrue(run("Al sign 2 [Est]", "Al hold DIAMOND 1", "Al click 2").contains("[Al] \u00A7aThis item sells for 3.0"));
		assertTrue(run("Al /shop", "Al put DIAMOND 1", "Al close").contains("balance is now 9.00"));
		assertTrue(run("Al chest 5 &2Sell Shop", "Al put DIAMOND 1", "Al close", "Al show").contains("* Al has: []; dropped: []; balance: 9.00"));
		// Bo's only rank, gold, has no prices, so his three diamonds all come back.
		assertTrue(run("join Bo simple.sign.use simple.sell.gold", "Bo click 1", "Bo put DIAMOND 3", "Bo close", "Bo show").contains("* Bo has: [DIAMOND#0 x3]"));
	}

	@Test
	public void shopCommandAloneIsRefusedInSignModeAndToOthers() throws Exception {
		String told = start(true, SELLER, "join Bo", "Al /shop", "Bo /shop", "console /shop update");
		assertTrue(told.contains("[Al] \u00A7cYou can't use this command when it rank mode!"));
		assertTrue(told.contains("[Bo] \u00A7cYou do not have permission for this command!"));
		assertTrue(told.contains("[console] \u00A7cThis command is for players only"));
		assertFalse(told.contains("opens"));
	}

	@Test
	public void createWritesANewRankAndRefusesBadNames() throws Exception {
		start(true, SELLER);
		String told = run("Al /shop create vip");
		assertTrue(told.contains("simple.sell.vip"));
		assertFalse(told.contains("[Al] null"));
		assertUnpriced("vip", "SAPLING#0", "SAPLING#5", "STICK#0", "WOOL#14", "DIRT#0");
		assertFalse(yaml("Shop Data/Shop Prices.yml").contains("Shop.vip.WOOL#0"));
		// Splitting on the phrase gives three pieces only when both names were refused, since each
		// printed line ends in a newline after the phrase.
		assertTrue(run("Al /shop create Gold", "Al /shop create gold2").split("can only be letters").length == 3);
		assertTrue(run("Al /shop create vip").contains("There is already a shop with that name"));
		assertEquals(2, yaml("Shop Data/Shop Prices.yml").getConfigurationSection("Shop").getKeys(false).size());
	}

	@Test
	public void updateAddsMissingEntriesAndKeepsPrices() throws Exception {
		price("default", "DIAMOND#0", 2.5);
		start(true, SELLER, "join Bo simple.shop.command", "Bo /shop update");
		// Bo holds simple.shop.command but not simple.shop.update, so nothing is written; the boot
		// itself does not fill in an existing prices file either.
		assertFalse(yaml("Shop Data/Shop Prices.yml").contains("Shop.default.DIRT#0"));
		run("Al /shop update");
		assertEquals(2.5, yaml("Shop Data/Shop Prices.yml").getDouble("Shop.default.DIAMOND#0.price"), 0);
		// Unlike create, update also adds WOOL#0 and SAPLING#3.
		assertUnpriced("default", "SAPLING#3", "WOOL#14", "WOOL#0", "DIRT#0");
	}

	@Test
	public void reloadTakesUpNewPricesMessagesAndRanks() throws Exception {
		price("default", "DIAMOND#0", 1);
		start(true, SELLER, "Al /shop create vip");
		price("default", "DIAMOND#0", 2);
		price("vip", "DIAMOND#0", 4);
		set("config.yml", "itemsSoldMessage", "paid %amount");
		assertTrue(run("Al /shop reload").contains("Config's reloaded"));
		// Prices and messages changed on disk take effect only after the reload; the sold amount
		// fills %amount, and the two sales total 2 + 4 = 6.00.
		assertTrue(sell("default", "DIAMOND 1").contains("[Al] paid 2.00"));
		String told = sell("vip", "DIAMOND 1");
		assertTrue(told.contains("[Al] paid 4.00"));
		assertTrue(told.contains("* Al has: []; dropped: []; balance: 6.00"));
	}

	@Test
	public void debugLogsEachLoadedPrice() throws Exception {
		set("config.yml", "debug", true);
		price("default", "DIAMOND#0", 2.5);
		assertTrue(start(true).contains("[INFO] SimpleShop: item loaded for rank: default - DIAMOND#0 - 2.5"));
	}

	@Test
	public void refusedDepositIsReported() throws Exception {
		price("default", "DIAMOND#0", -1);
		start(true, SELLER);
		// A price of -1 makes the economy refuse the deposit, and its error text is passed on to
		// the player.
		assertTrue(sell("default", "DIAMOND 1").contains("[Al] \u00A7cAn error occured: Cannot deposit negative funds"));
	}
}
