/*
 * load and save both resolve calvizo.json under the Fabric config directory and map the two
 * instance fields to and from JSON with Gson, so a saved config loads back with the same values.
 * Read and parse errors are logged and answered with a new instance, and write errors are only
 * logged, so neither method throws for a bad or missing file.
 */
package com.calvizo;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's settings, kept in config/calvizo.json: whether the overlays are shown and where the
 * CalviZo API is. A missing or unreadable file gives the defaults.
 */
public final class CalviZoConfig {
	private static final Logger LOGGER = LoggerFactory.getLogger("calvizo/config");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Gson builds the object through the no-argument constructor, so a key missing from the file
	 * keeps its initializer: a file holding only apiUrl still gives overlaysEnabled true.
	 */
	private boolean overlaysEnabled = true;
	private String apiUrl = "http://localhost:8787";

	public static CalviZoConfig load() {
		Path file = file();
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file)) {
				CalviZoConfig config = GSON.fromJson(reader, CalviZoConfig.class);
				// An empty file parses to null, which falls through to the defaults below.
				if (config != null) {
					return config;
				}
			} catch (IOException | JsonParseException e) {
				LOGGER.warn("Could not read {}, using the defaults: {}", file, e.toString());
			}
		}
		return new CalviZoConfig();
	}

	public void save() {
		Path file = file();
		try {
			// The config folder may not exist yet, and writeString fails without it.
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(this));
		} catch (IOException e) {
			LOGGER.warn("Could not save {}: {}", file, e.toString());
		}
	}

	public boolean overlaysEnabled() {
		return overlaysEnabled;
	}

	public void setOverlaysEnabled(boolean overlaysEnabled) {
		this.overlaysEnabled = overlaysEnabled;
	}

	public String apiUrl() {
		return apiUrl;
	}

	private static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve("calvizo.json");
	}
}
