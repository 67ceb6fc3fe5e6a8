/*
 * Exercises CalviZoService, VerificationService and CalviZoConfig directly, without running the
 * game: each test builds a class_310 named me and a FabricLoader rooted at the temp folder, and a
 * local HTTP server serves copies of the sample JSON. Cache results arrive through client.execute,
 * so await ticks the client while it polls, and a callback only fires once a tick runs it, except
 * when a young cache answers at once.
 */
package com.calvizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpServer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ApiServer;

/** The cache, error and config rules the features rest on, against the API stand-in. */
class ServiceRulesTest {
	@TempDir
	Path dir;
	private Path data;
	private HttpServer api;
	private class_310 client;

	@BeforeEach
	void startApi() throws Exception {
		data = dir.resolve("api");
		api = startApi(data, dir.resolve("config"));
		// Config files then resolve under dir, which is why startApi is given dir/config and the
		// config test reads dir/config/calvizo.json.
		new FabricLoader(dir);
		client = new class_310("me");
	}

	/** Serves a copy of the sample data in data, and points the config in configDir at it. */
	static HttpServer startApi(Path data, Path configDir) throws IOException {
		Files.createDirectories(data);
		for (String name : List.of("players.json", "verifications.json")) {
			// Copies let the tests edit or delete the data without touching the shared sample
			// files.
			Files.copy(Path.of("../stubs/calvizo-api", name), data.resolve(name));
		}
		// Port 0 takes any free port; the port actually bound is then written into calvizo.json.
		HttpServer api = ApiServer.start(0, data);
		Files.createDirectories(configDir);
		Files.writeString(configDir.resolve("calvizo.json"), "{\"apiUrl\": \"http://localhost:" + api.getAddress().getPort() + "\"}");
		return api;
	}

	@AfterEach
	void stopApi() {
		api.stop(0);
	}

	private <T> T await(AtomicReference<T> result) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about ten seconds, after which a callback that never came
		// gives null.
		for (int i = 0; result.get() == null && i < 400; i++) {
			Thread.sleep(25);
			// Ticking lets the queued finish run, since it reaches the callback only through
			// client.execute.
			client.tick();
		}
		return result.get();
	}

	private CalviZoService.LoadResult load(CalviZoService service, boolean force) throws InterruptedException {
		AtomicReference<CalviZoService.LoadResult> result = new AtomicReference<>();
		service.loadPlayers(client, force, result::set);
		return await(result);
	}

	@Test
	void cacheAnswersUntilAForcedLoadSeesTheEditedData() throws Exception {
		CalviZoService service = new CalviZoService();
		CalviZoService.LoadResult first = load(service, false);
		// The sample players file holds four players.
		assertEquals(4, first.players().size());
		assertNull(first.error());
		assertFalse(first.stale());

		Files.writeString(data.resolve("players.json"), Files.readString(data.resolve("players.json")).replace("\"Steve\"", "\"Stevie\""));
		AtomicReference<CalviZoService.LoadResult> cached = new AtomicReference<>();
		service.loadPlayers(client, false, cached::set);
		// No await is needed: a young cache calls back before loadPlayers returns, with the first
		// fetch's time.
		assertEquals(first.fetchedAt(), cached.get().fetchedAt(), "a young cache answers at once");
		assertTrue(service.findCachedPlayer("Steve").isPresent());

		CalviZoService.LoadResult forced = load(service, true);
		assertTrue(forced.fetchedAt().isAfter(first.fetchedAt()));
		assertTrue(service.findCachedPlayer("Stevie").isPresent());
		assertFalse(service.findCachedPlayer("Steve").isPresent());
	}

	@Test
	void loadsUnderWayAreJoined() throws Exception {
		CalviZoService service = new CalviZoService();
		AtomicReference<CalviZoService.LoadResult> first = new AtomicReference<>();
		AtomicReference<CalviZoService.LoadResult> second = new AtomicReference<>();
		service.loadPlayers(client, true, first::set);
		// Although this call is forced, it only joins the queue behind the request the first call
		// has under way.
		service.loadPlayers(client, true, second::set);
		assertNull(await(first).error());
		assertEquals(first.get().fetchedAt(), await(second).fetchedAt(), "the second load waited for the first, not for a request of its own");
	}

	@Test
	void failedLoadsGiveTheErrorWithTheCacheAsStaleOrNoPlayers() throws Exception {
		int port = api.getAddress().getPort();
		api.stop(0);
		CalviZoService service = new CalviZoService();
		// With the server down and nothing cached, the result is an empty list, not stale, with no
		// fetch time.
		CalviZoService.LoadResult down = load(service, true);
		assertTrue(down.error().startsWith("Could not reach the CalviZo API"), down.error());
		assertEquals(List.of(), down.players());
		assertFalse(down.stale());
		assertNull(down.fetchedAt());
		assertFalse(service.hasCachedPlayers());

		// The same port is reused because the config written at setup points at it.
		api = ApiServer.start(port, data);
		CalviZoService.LoadResult up = load(service, true);
		api.stop(0);
		// This failure comes after a successful load, so the kept list comes back stale with the
		// earlier fetch time.
		CalviZoService.LoadResult stale = load(service, true);
		assertTrue(stale.error().startsWith("Could not reach the CalviZo API"), stale.error());
		assertTrue(stale.stale());
		assertEquals(up.players(), stale.players());
		assertEquals(up.fetchedAt(), stale.fetchedAt());

		api = ApiServer.start(port, data);
		// Text that is not a JSON list makes Gson throw, which gives the unreadable-data message.
		Files.writeString(data.resolve("players.json"), "not json");
		assertEquals("The CalviZo API sent data that could not be read.", load(service, true).error());

		// Without its file, the server answers the verifications path with 404.
		Files.delete(data.resolve("verifications.json"));
		AtomicReference<Boolean> loaded = new AtomicReference<>();
		new VerificationService().loadVerifications(client, true, loaded::set);
		assertFalse(await(loaded), "a 404 is a failed load");
	}

	@Test
	void findsPlayersAndVerificationsByWholeNameIgnoringCase() throws Exception {
		CalviZoService service = new CalviZoService();
		load(service, false);
		assertEquals("Steve", service.findCachedPlayer("sTEVE").orElseThrow().displayName());
		// "Ste" is only a prefix of Steve, so it is not found.
		assertFalse(service.findCachedPlayer("Ste").isPresent());
		// Makena is in the list but has no queue ranks.
		assertFalse(service.findCachedPlayer("Makena").orElseThrow().hasRanks());

		VerificationService verifications = new VerificationService();
		AtomicReference<Boolean> loaded = new AtomicReference<>();
		verifications.loadVerifications(client, false, loaded::set);
		assertTrue(await(loaded));
		assertEquals("owner", verifications.findCachedVerification("ALEX").orElseThrow().rank());
		assertFalse(verifications.findCachedVerification(null).isPresent());
	}

	@Test
	void configHasDefaultsAndKeepsWhatIsSaved() throws Exception {
		Path file = dir.resolve("config/calvizo.json");
		// Without the file, load gives the field defaults.
		Files.delete(file);
		CalviZoConfig config = CalviZoConfig.load();
		assertTrue(config.overlaysEnabled());
		assertEquals("http://localhost:8787", config.apiUrl());

		config.setOverlaysEnabled(false);
		config.save();
		assertFalse(CalviZoConfig.load().overlaysEnabled());
		// save writes both fields, so the default apiUrl comes back from the file too.
		assertEquals("http://localhost:8787", CalviZoConfig.load().apiUrl());

		Files.writeString(file, "{ broken");
		// Malformed JSON is logged and gives the defaults, so the saved false is lost.
		assertTrue(CalviZoConfig.load().overlaysEnabled());
	}
}
