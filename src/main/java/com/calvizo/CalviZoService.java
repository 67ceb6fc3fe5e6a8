/*
 * Fetches the player list over HTTP through a generic Cache, which keeps the last list that loaded
 * successfully and the time it was fetched. loadPlayers turns the Cache's error-or-null callback
 * into a LoadResult, and findCachedPlayer searches whatever list was last kept. Cache.load starts
 * a request only when nothing is queued in waiting, and queues every other caller behind it. When
 * the response arrives, it is parsed on the HTTP client's thread, and finish is then passed to
 * client.execute, which updates the list and the time together and runs the queued callbacks.
 */
package com.calvizo;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.function.Function;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import net.minecraft.class_310;

/**
 * Players' ranks from the CalviZo API (GET {apiUrl}/players), cached. Results are handed back on
 * the client thread.
 */
public final class CalviZoService {
	private final Cache<PlayerRanks> cache = new Cache<PlayerRanks>("players", PlayerRanks.class);

	/**
	 * Without force, a cache younger than Cache.MAX_AGE answers at once. A failed load hands back
	 * the cache, if any, as stale, with the error.
	 */
	public void loadPlayers(class_310 client, boolean force, Consumer<LoadResult> callback) {
		// A call answered from a young cache also lands in this branch, so its fetchedAt is the
		// earlier fetch's time, not now.
		this.cache.load(client, force, error -> {
			if (error == null) {
				callback.accept(new LoadResult(this.cache.entries, null, false, this.cache.fetchedAt));
			} else if (this.cache.fetchedAt == null) {
				callback.accept(new LoadResult(List.of(), error, false, null));
			} else {
				callback.accept(new LoadResult(this.cache.entries, error, true, this.cache.fetchedAt));
			}
		});
	}

	public boolean hasCachedPlayers() {
		return this.cache.fetchedAt != null;
	}

	public Optional<PlayerRanks> findCachedPlayer(String username) {
		return this.cache.find(username, PlayerRanks::displayName);
	}

	/**
	 * Gson fills these from JSON keys of the same names; hasRanks looks only at queueRanks, so a
	 * player with allRanks but no queue entries counts as unranked.
	 */
	public record PlayerRanks(String displayName, String uuid, String region, List<QueueRank> queueRanks, List<String> allRanks, String highestRank, double points, int position) {
		public boolean hasRanks() {
			return !this.queueRanks.isEmpty();
		}
	}

	public record QueueRank(String queueName, String rankName, String rankDescription, int rankPoints) {
	}

	public record LoadResult(List<PlayerRanks> players, String error, boolean stale, Instant fetchedAt) {
	}

	/**
	 * A list loaded from one path of the CalviZo API, kept with the time it was fetched. A load
	 * asked for while one is under way waits for that one. Callbacks get the error, or null.
	 */
	static final class Cache<T> {
		private static final Duration MAX_AGE = Duration.ofMinutes(5);
		private static final Duration TIMEOUT = Duration.ofSeconds(10);
		private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
		private static final Gson GSON = new Gson();
		private final String path;
		private final Type listType;
		private final List<Consumer<String>> waiting = new ArrayList<Consumer<String>>();
		/**
		 * Starts empty, so find before the first successful load gives an empty Optional rather
		 * than failing.
		 */
		List<T> entries = List.of();
		Instant fetchedAt;

		Cache(String path, Class<T> type) {
			this.path = path;
			this.listType = TypeToken.getParameterized(List.class, type).getType();
		}

		void load(class_310 client, boolean force, Consumer<String> done) {
			// Fresh means fetched less than five minutes ago: a fetch at minute 0 answers unforced
			// calls until minute 5, and force always skips this check.
			if (!force && this.fetchedAt != null && this.fetchedAt.plus(MAX_AGE).isAfter(Instant.now())) {
				done.accept(null);
				return;
			}
			this.waiting.add(done);
			// Only the first caller in the queue sends a request; later callers, forced or not,
			// get that request's outcome.
			if (this.waiting.size() > 1) {
				return;
			}
			// The config is read from disk on each request, so a changed apiUrl is used by the
			// next fetch.
			HttpRequest request = HttpRequest.newBuilder(URI.create(CalviZoConfig.load().apiUrl() + "/" + this.path)).timeout(TIMEOUT).GET().build();
			HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).handle((response, failure) -> {
				List<T> loaded = null;
				String error;
				if (failure != null) {
					// Unwrapping the CompletionException makes the message name the exception
					// class that caused the failure.
					Throwable cause = failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
					error = "Could not reach the CalviZo API (" + cause.getClass().getSimpleName() + ").";
				} else if (response.statusCode() != 200) {
					error = "The CalviZo API answered HTTP " + response.statusCode() + ".";
				} else {
					try {
						loaded = GSON.fromJson(response.body(), this.listType);
						// A body that parses to null is made an error, so entries is never set to
						// null.
						error = loaded == null ? "The CalviZo API sent no data." : null;
					} catch (JsonParseException e) {
						error = "The CalviZo API sent data that could not be read.";
					}
				}
				List<T> result = loaded;
				String message = error;
				// Handing finish to client.execute keeps every change to entries, fetchedAt and
				// waiting on that executor.
				client.execute(() -> this.finish(result, message));
				return null;
			});
		}

		Optional<T> find(String username, Function<T, String> name) {
			// Whole name, case ignored: "sTEVE" finds Steve but "Ste" finds nothing; a null name
			// matches no entry, and with duplicate names the first in the list wins.
			return this.entries.stream().filter(entry -> username != null && username.equalsIgnoreCase(name.apply(entry))).findFirst();
		}

		private void finish(List<T> loaded, String error) {
			// On error the old entries and fetchedAt are kept, which is what lets loadPlayers
			// offer them as stale.
			if (error == null) {
				this.entries = loaded;
				this.fetchedAt = Instant.now();
			}
			List<Consumer<String>> callbacks = new ArrayList<Consumer<String>>(this.waiting);
			// Clearing the queue before the callbacks run means a callback that calls load again
			// starts a new request instead of joining a queue that is already finished.
			this.waiting.clear();
			callbacks.forEach(callback -> callback.accept(error));
		}
	}
}
