package com.calvizo;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_310;

/**
 * Verified players from the CalviZo API (GET {apiUrl}/verifications), cached by the same rules as
 * CalviZoService.
 */
public final class VerificationService {
	private final CalviZoService.Cache<Verification> cache = new CalviZoService.Cache<Verification>("verifications", Verification.class);

	/**
	 * The callback gets true when the verifications were loaded or answered from a fresh cache.
	 */
	public void loadVerifications(class_310 client, boolean force, Consumer<Boolean> loaded) {
		this.cache.load(client, force, error -> loaded.accept(error == null));
	}

	public boolean hasCachedVerifications() {
		return this.cache.fetchedAt != null;
	}

	public Optional<Verification> findCachedVerification(String username) {
		return this.cache.find(username, Verification::ign);
	}

	public record Verification(String ign, String rank, String uuid, String verifiedAt) {
	}
}
