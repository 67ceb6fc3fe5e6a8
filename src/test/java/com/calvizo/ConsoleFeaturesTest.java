/*
 * Each test drives a whole client through text commands: game.apply takes one command line and
 * returns what it printed, and the assertions search that text. Before each test, a local HTTP
 * server serves copies of the sample players and verifications data from a temp folder, and the
 * game's config is pointed at its port; the server is stopped afterwards. Key 93 and key 92 are
 * the codes the first test finds bound to open_search and nearest_ranked_player.
 */
package com.calvizo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ApiServer;
import standin.Launch;

/**
 * One test a feature: console commands typed into the stand-in client, which runs the mod as the
 * stand-in loader loads it (mixins applied), against the API stand-in.
 */
class ConsoleFeaturesTest {
	/**
	 * A fresh folder for each test, so saved config and edited API data never carry over between
	 * tests.
	 */
	@TempDir
	Path dir;
	private Path data;
	private HttpServer api;
	/**
	 * Replaced by tests that relaunch the client, for example as Kai or after saving the overlay
	 * setting.
	 */
	private Function<String, String> game;

	@BeforeEach
	void startApiAndGame() throws Exception {
		data = dir.resolve("api");
		api = ServiceRulesTest.startApi(data, dir.resolve("game/config"));
		// The game starts only after startApi has written calvizo.json with the server's port into
		// game/config.
		game = start("me");
	}

	@AfterEach
	void stopApi() {
		api.stop(0);
	}

	private Function<String, String> start(String username) throws Exception {
		return Launch.start(Path.of("target/classes"), dir.resolve("game"), username);
	}

	/**
	 * Outputs are joined in order, so one assertion can span what several commands printed.
	 */
	private String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			out.append(game.apply(line));
		}
		return out.toString();
	}

	/** Opens the lookup screen and searches the name, the field emptied first. */
	private String search(String name) {
		// The tick is needed because the key press is read on the next tick.
		run("key 93", "tick");
		// The field can already hold the session name or the last search, and 32 backspaces are
		// enough to empty the names these tests use.
		for (int i = 0; i < 32; i++) {
			run("key backspace");
		}
		// wait lets the asynchronous load call back before the screen is printed.
		return run("type " + name, "key enter", "wait", "screen");
	}

	/**
	 * The same port is reused because the game's config still points at it.
	 */
	private void restartApi(int port) throws Exception {
		api = ApiServer.start(port, data);
	}

	@Test
	void startLoadsTheModWithItsMixinsKeyBindingsAndCommand() throws Exception {
		String started = run("");
		assertTrue(started.contains("key binding key.calvizo.open_search: 93"), started);
		assertTrue(started.contains("key binding key.calvizo.nearest_ranked_player: 92"), started);
		assertTrue(started.contains("command /calvizo"), started);
		ClassLoader gameClasses = game.getClass().getClassLoader();
		// A declared method whose name contains calvizo$ shows that the mod's mixin was applied to
		// that class.
		for (String target : List.of("net.minecraft.class_1297", "net.minecraft.class_355", "net.minecraft.class_1007")) {
			Method[] methods = gameClasses.loadClass(target).getDeclaredMethods();
			assertTrue(Arrays.stream(methods).anyMatch(method -> method.getName().toLowerCase().contains("calvizo$")), target);
		}
	}

	@Test
	void titleScreenButtonOpensTheLookupScreen() {
		assertTrue(run("title", "screen").contains("[Lookup Ranks]"));
		String screen = run("click Lookup Ranks", "screen");
		assertTrue(screen.contains("CalviZo Search\n{me}\n[Search]\n[Show Me]\n[Nearest Ranked]\n[Refresh Data]\n[Mod: ON]"), screen);
	}

	@Test
	void searchKeyOpensTheLookupScreen() {
		assertTrue(run("key 93", "screen").contains("no screen open"), "the key is read on the next tick");
		assertTrue(run("tick", "screen").contains("CalviZo Search\n{me}"));
	}

	@Test
	void lookupShowsRanksNoneOrTheSearchView() {
		String steve = search("Steve");
		assertTrue(steve.contains("texture minecraft:textures/entity/player/wide/steve.png\nHT3\n"), steve);
		assertTrue(steve.contains("Steve highest rank: HT3. All ranks: HT3, LT2."), steve);
		assertTrue(steve.contains("Last updated: "), steve);
		assertTrue(steve.contains("Player: Steve\nQueue Breakdown\n"), steve);
		assertTrue(steve.contains("texture calvizo:textures/font/sword_icon.png\nSword: HT3 (High Tier 3) - 60 pts\n"), steve);
		assertTrue(steve.contains("Crystal: LT2 (Low Tier 2) - 45 pts"), steve);

		run("click Back");
		String verified = search("Alex");
		assertTrue(verified.contains("Player: Alex\ntexture calvizo:textures/font/owner_icon.png\n"), verified);

		run("click Back");
		String unknown = search("Nobody");
		assertTrue(unknown.contains("No CalviZo ranks found for Nobody.\n"), unknown);
		assertTrue(unknown.contains("Player: Nobody\nQueue Breakdown\nNone\n"), unknown);

		run("click Back");
		String empty = search("");
		// An empty search stays in the search view and does not show a player view.
		assertTrue(empty.contains("[Search]") && !empty.contains("Player:"), empty);
	}

	@Test
	void lookupWithTheApiDownShowsTheErrorOrCachedData() throws Exception {
		int port = api.getAddress().getPort();
		api.stop(0);
		String down = search("Steve");
		// With no cache and no server, the lookup shows only the error.
		assertTrue(down.contains("Could not reach the CalviZo API") && !down.contains("Player:"), down);

		restartApi(port);
		run("click Back");
		// This successful search fills the cache, so the forced refresh after the server is
		// stopped falls back to that data and marks it cached.
		search("Steve");
		api.stop(0);
		String cached = run("click Back", "click Refresh Data", "wait", "screen");
		assertTrue(cached.contains("Showing cached data."), cached);
		assertTrue(cached.contains("(cached)"), cached);
		assertTrue(cached.contains("Player: Steve"), cached);
	}

	@Test
	void showMeLooksUpTheSessionNameOrThePlayer() throws Exception {
		game = start("Kai");
		String session = run("key 93", "tick", "click Show Me", "wait", "screen");
		assertTrue(session.contains("Player: Kai"), session);

		// Once in a world as Alex, Show Me looks up Alex instead of the session name Kai.
		String player = run("key escape", "join Alex", "key 93", "tick", "click Show Me", "wait", "screen");
		assertTrue(player.contains("Player: Alex"), player);
	}

	@Test
	void nearestRankedShowsTheClosestRankedPlayerOrFallsBack() {
		// Ste@2 and Sunny@1 are closer, but Ste is not a whole-name match for Steve and Sunny has
		// no ranks, so Alex@3 is picked over Steve@12.
		String nearest = run("join me Steve@12 Alex@3 Ste@2 Sunny@1", "key 92", "tick", "wait", "screen");
		assertTrue(nearest.contains("Player: Alex"), nearest);

		// With no ranked player nearby, the lookup falls back to the player's own name, me.
		String none = run("key escape", "join me Sunny@1 Makena@2", "key 93", "tick", "click Nearest Ranked", "wait", "screen");
		assertTrue(none.contains("No nearby ranked player found."), none);
		assertTrue(none.contains("Player: me"), none);

		// No wait is needed here, because outside a world the message is shown without any load.
		String outside = run("key escape", "leave", "key 93", "tick", "click Nearest Ranked", "screen");
		assertTrue(outside.contains("Join a world before using nearest ranked lookup."), outside);
	}

	@Test
	void refreshDataShowsTheEditedData() throws Exception {
		search("Steve");
		// Only the file is edited; Refresh Data forces a new load, so the change shows at once
		// despite the young cache.
		Files.writeString(data.resolve("players.json"), Files.readString(data.resolve("players.json")).replace("High Tier 3", "High Tier 3, rising"));
		String refreshed = run("click Back", "click Refresh Data", "wait", "screen");
		assertTrue(refreshed.contains("Sword: HT3 (High Tier 3, rising) - 60 pts"), refreshed);
	}

	@Test
	void backReturnsToTheSearchView() {
		search("Steve");
		String back = run("click Back", "screen");
		assertTrue(back.contains("{Steve}\n[Search]") && !back.contains("Player:"), back);
	}

	@Test
	void overlayToggleIsSavedAndHidesEveryDecoration() throws Exception {
		run("key 93", "tick");
		assertTrue(run("click Mod: ON", "screen").contains("[Mod: OFF]"));
		// The toggle is written to disk as soon as it is clicked.
		assertTrue(Files.readString(dir.resolve("game/config/calvizo.json")).contains("\"overlaysEnabled\": false"));

		// The relaunched client reads the saved setting, so overlays start off.
		game = start("me");
		String off = run("join me Steve@5 Alex@3", "wait", "tab", "nametags", "names");
		assertFalse(off.contains("HT3") || off.contains("LT4") || off.contains("texture") || off.contains("quad") || off.contains("visible"), off);

		// Turning overlays back on needs a wait so the data can load before the tab list, name
		// tags and names are printed.
		String on = run("key 93", "tick", "click Mod: OFF", "key escape", "wait", "tab", "nametags", "names");
		assertTrue(on.contains("🗡 HT3 | Steve\n") && on.contains("quad calvizo:textures/font/owner_icon.png"), on);
		assertTrue(on.contains("Steve: 🗡 HT3 | Steve (visible)"), on);
	}

	@Test
	void tabListCarriesTierPrefixesAndBadges() {
		String tab = run("join me Steve@5 Alex@3 Sunny@2 Ari@1", "wait", "tab");
		// Ranked names get an icon, tier and bar prefix; a verified player's badge texture follows
		// the name line, and an unranked, unverified name such as Ari is printed plain.
		assertTrue(tab.contains("me\n🗡 HT3 | Steve\n🔨 LT4 | Alex\ntexture calvizo:textures/font/owner_icon.png\n"), tab);
		assertTrue(tab.contains("Sunny\ntexture calvizo:textures/font/verified_icon.png\nAri\n"), tab);
	}

	@Test
	void nameTagsAndCustomNamesCarryRanksAndBadges() {
		String tags = run("join me Steve@5 Alex@3 Sunny@2 Ari@1", "wait", "nametags", "names");
		assertTrue(tags.contains("label 🗡 HT3 | Steve\nlabel 🔨 LT4 | Alex\nquad calvizo:textures/font/owner_icon.png ("), tags);
		assertTrue(tags.contains("label Sunny\nquad calvizo:textures/font/verified_icon.png (17.0, 0.5) (17.0, 8.5) (25.0, 8.5) (25.0, 0.5)\nlabel Ari\n"), tags);
		assertTrue(tags.contains("Steve: 🗡 HT3 | Steve (visible)\nAlex: 🔨 LT4 | Alex (visible)\nSunny: Sunny (visible)\nAri: no custom name"), tags);
	}

	@Test
	void cachesAreAskedAgain1200TicksAfterTheLastTime() throws Exception {
		int port = api.getAddress().getPort();
		api.stop(0);
		// The load at join fails with the server down; restarting the server does not help until
		// 1200 ticks have passed since that attempt, and the extra 40 ticks cross that mark.
		assertTrue(run("join me Steve@5", "wait 300", "names").contains("Steve: no custom name"));
		restartApi(port);
		assertTrue(run("tick 1150", "wait 300", "names").contains("Steve: no custom name"), "nothing before the 1200th tick");
		String after = run("tick 40", "wait", "names");
		assertTrue(after.contains("Steve: 🗡 HT3 | Steve (visible)"), after);
	}

	@Test
	void calvizoCommandOpensTheLookupScreen() {
		// The command schedules the screen for the next tick, so a tick is needed before the
		// screen shows.
		assertTrue(run("chat /calvizo", "tick", "screen").contains("CalviZo Search\n{me}"));
		String steve = run("key escape", "chat /calvizo Steve", "tick", "wait", "screen");
		assertTrue(steve.contains("Player: Steve"), steve);
	}
}
