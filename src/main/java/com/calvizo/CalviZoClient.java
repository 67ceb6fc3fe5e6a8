/*
 * Fabric client entry point that registers two key bindings, the mod's commands, tick hooks and a
 * title-screen button, and owns the shared rank and verification services. On client ticks it
 * reloads both caches about every 1200 ticks while a world is loaded and the overlay is on. On
 * client and world ticks it rewrites each loaded player's overhead name from those caches,
 * recording the text it applied per UUID so it only resets names it set itself. Static helpers
 * build tab-list and name-tag text and choose icons, colors, textures and badge sizes from queue
 * names and verification ranks. Drawing, styling and key-binding creation probe methods by
 * reflection and silently skip or return input unchanged when nothing matches.
 */
package com.calvizo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_5250;
import net.minecraft.class_742;
import org.lwjgl.glfw.GLFW;

public class CalviZoClient implements ClientModInitializer {
	public static final String MOD_ID = "calvizo";
	/**
	 * Font identifier that applyTierFont attaches to icon and badge glyphs so they render from the
	 * mod's own font.
	 */
	private static final class_2960 TIER_ICON_FONT = class_2960.method_60655(MOD_ID, "tier_icons");
	private static final class_2960 VERIFIED_ICON_TEXTURE = class_2960.method_60655(MOD_ID, "textures/font/verified_icon.png");
	private static final class_2960 DEVELOPER_ICON_TEXTURE = class_2960.method_60655(MOD_ID, "textures/font/developer_icon.png");
	private static final class_2960 DEVELOPER_NORMAL_ICON_TEXTURE = class_2960.method_60655(MOD_ID, "textures/font/developer_normal_icon.png");
	private static final class_2960 OWNER_ICON_TEXTURE = class_2960.method_60655(MOD_ID, "textures/font/owner_icon.png");
	private static final class_2960 MANAGER_ICON_TEXTURE = class_2960.method_60655(MOD_ID, "textures/font/manager_icon.png");
	private static final class_2960 TESTER_ICON_TEXTURE = class_2960.method_60655(MOD_ID, "textures/font/sword_icon.png");
	/**
	 * Two spaces placed between a name and its badge, in both the tab text and the name-tag text.
	 */
	private static final String TAB_BADGE_SPACER = "  ";
	/**
	 * Pixel size of square badges; verificationBadgeSize picks between this and the larger
	 * developer size.
	 */
	private static final int VERIFIED_BADGE_SIZE = 8;
	private static final int DEVELOPER_BADGE_SIZE = 12;
	private static final String KEY_CATEGORY = "key.categories.calvizo";
	/**
	 * Single service instances shared by every tick handler and static helper, and handed to other
	 * classes through calviZo() and verifications().
	 */
	private static final CalviZoService MODERN_TIERS = new CalviZoService();
	private static final VerificationService VERIFICATIONS = new VerificationService();
	/**
	 * After each reload the countdown is reset to this value and drops by one per client tick, so
	 * reloads happen every 1201 ticks.
	 */
	private static final long RANK_CACHE_REFRESH_INTERVAL_TICKS = 1200L;
	/**
	 * With a value of 1, refreshCustomNameTags alternates between rebuilding and skipping across
	 * its calls from the client-tick and world-tick hooks.
	 */
	private static final long NAMETAG_REFRESH_INTERVAL_TICKS = 1L;
	/**
	 * Loaded once when the class initializes; the overlay flag is read from it and saved back
	 * through it.
	 */
	private static final CalviZoConfig CONFIG = CalviZoConfig.load();
	/**
	 * Category object reused between createKeyBinding calls, so both bindings share one category
	 * when the constructor wants a non-String category.
	 */
	private static Object cachedKeyCategory;
	/**
	 * Set during initialization so the static setOverlayEnabled can reach this object's name-tag
	 * map.
	 */
	private static CalviZoClient instance;
	private class_304 openSearchKey;
	private class_304 nearestRankedPlayerKey;
	private long ticksUntilRankRefresh;
	private long ticksUntilNameTagRefresh;
	/**
	 * Maps a player UUID to the text last applied as that player's custom name; names are only
	 * reset when the player's current name still equals this stored text, leaving names set
	 * elsewhere untouched.
	 */
	private final Map<UUID, class_2561> appliedNameTags = new HashMap<UUID, class_2561>();

	/**
	 * Key bindings are created before the tick hook is registered, because the hook reads them on
	 * every tick.
	 */
	@Override
	public void onInitializeClient() {
		instance = this;
		this.openSearchKey = KeyBindingHelper.registerKeyBinding(createKeyBinding("key.calvizo.open_search", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT_BRACKET));
		this.nearestRankedPlayerKey = KeyBindingHelper.registerKeyBinding(createKeyBinding("key.calvizo.nearest_ranked_player", class_3675.class_307.field_1668, GLFW.GLFW_KEY_BACKSLASH));
		CalviZoCommands.register();
		// Cache refresh runs first, so leaving a world clears the counters and the applied-tag map
		// before the name-tag pass runs.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			CalviZoClient.this.refreshRankCacheIfNeeded(client);
			CalviZoClient.this.refreshCustomNameTags(client);
			CalviZoClient.this.handleOpenSearchKey(client);
			CalviZoClient.this.handleNearestRankedPlayerKey(client);
		});
		// A second trigger for the name-tag pass; the countdown inside refreshCustomNameTags
		// throttles the combined calls.
		ClientTickEvents.END_WORLD_TICK.register(world -> {
			CalviZoClient.this.refreshCustomNameTags(class_310.method_1551());
		});
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			// The button is only added to screens of type class_442.
			if (!(screen instanceof class_442)) {
				return;
			}

			int buttonWidth = 200;
			int buttonHeight = 20;
			int x = (screen.field_22789 - buttonWidth) / 2;
			// The button sits 12 pixels above the bottom or at a quarter height plus 212,
			// whichever is higher on screen; with a height of 240 that is min(208, 272) = 208.
			int y = Math.min(screen.field_22790 - buttonHeight - 12, screen.field_22790 / 4 + 212);
			Screens.getButtons(screen).add(class_4185.method_46430(styled("Lookup Ranks"), button -> {
				CalviZoClient.this.openLookupScreen(client);
			}).method_46434(x, y, buttonWidth, buttonHeight).method_46431());
		});
	}

	/**
	 * Repeats while method_1436 reports true, opening the lookup screen once for each true result.
	 */
	private void handleOpenSearchKey(class_310 client) {
		while (this.openSearchKey.method_1436()) {
			this.openLookupScreen(client);
		}
	}

	/**
	 * Without both a world and a player, the counters reset and the applied-tag map is forgotten
	 * without touching any entity. With the overlay off, the countdown is zeroed so a reload fires
	 * on the first tick after it is re-enabled. Load callbacks are empty because results are read
	 * later through the services' cache lookups.
	 */
	private void refreshRankCacheIfNeeded(class_310 client) {
		if (client.field_1687 == null || client.field_1724 == null) {
			this.ticksUntilRankRefresh = 0L;
			this.ticksUntilNameTagRefresh = 0L;
			this.appliedNameTags.clear();
			return;
		}
		if (!isOverlayEnabled()) {
			this.ticksUntilRankRefresh = 0L;
			return;
		}
		if (this.ticksUntilRankRefresh > 0L) {
			this.ticksUntilRankRefresh--;
			return;
		}

		this.ticksUntilRankRefresh = RANK_CACHE_REFRESH_INTERVAL_TICKS;
		// A forced reload is requested only for a service whose cache is still empty.
		boolean forceTierRefresh = !MODERN_TIERS.hasCachedPlayers();
		boolean forceVerificationRefresh = !VERIFICATIONS.hasCachedVerifications();
		MODERN_TIERS.loadPlayers(client, forceTierRefresh, loadResult -> {
		});
		VERIFICATIONS.loadVerifications(client, forceVerificationRefresh, loaded -> {
		});
	}

	/**
	 * Rebuilds every loaded player's custom name from the cached ranks and verifications and keeps
	 * appliedNameTags in step. Players with ranks get the rank prefix text; verified players
	 * without ranks get just their plain username; players with neither have a tag this code
	 * applied removed.
	 */
	private void refreshCustomNameTags(class_310 client) {
		if (client.field_1687 == null || client.field_1724 == null) {
			return;
		}
		// Turning the overlay off restores the names this code set instead of leaving stale tags
		// on screen.
		if (!isOverlayEnabled()) {
			this.clearAppliedNameTags(client);
			return;
		}

		if (this.ticksUntilNameTagRefresh > 0L) {
			this.ticksUntilNameTagRefresh--;
			return;
		}
		this.ticksUntilNameTagRefresh = NAMETAG_REFRESH_INTERVAL_TICKS;

		// Collects the UUIDs handled in this pass; stored entries for players not collected are
		// dropped at the end.
		Set<UUID> present = new HashSet<UUID>();
		for (class_742 player : client.field_1687.method_18456()) {
			String username = resolveProfileName(player.method_7334());
			// Players without a resolvable name are skipped before being added to the present set,
			// so any entry stored for them is discarded too.
			if (username == null || username.isBlank()) {
				continue;
			}

			UUID uuid = player.method_5667();
			present.add(uuid);

			CalviZoService.PlayerRanks playerRanks = MODERN_TIERS.findCachedPlayer(username).orElse(null);
			VerificationService.Verification verification = VERIFICATIONS.findCachedVerification(username).orElse(null);
			// With no ranks and no verification, the stored entry is removed, and the name is
			// reset only if it still matches what was applied.
			if ((playerRanks == null || !playerRanks.hasRanks()) && verification == null) {
				class_2561 old = this.appliedNameTags.remove(uuid);
				if (old != null && old.equals(player.method_5797())) {
					player.method_5665(null);
					player.method_5880(false);
				}
				continue;
			}

			// A verification alone produces the plain username, because nameTagText never adds
			// badges.
			class_2561 decorated = playerRanks != null && playerRanks.hasRanks()
					? nameTagText(playerRanks, class_2561.method_43470(username))
					: class_2561.method_43470(username);
			player.method_5665(decorated);
			player.method_5880(true);
			// Stores the method_27661 result of the applied text so later equality checks can tell
			// whether the name was replaced by something else.
			this.appliedNameTags.put(uuid, decorated.method_27661());
		}

		// Forgets players who left or were skipped, so the map only holds currently loaded
		// players.
		this.appliedNameTags.keySet().removeIf(id -> !present.contains(id));
	}

	/**
	 * Resets custom name and visibility only for loaded players whose current name equals the
	 * stored text, then forgets every entry. With no client or world it just clears the map.
	 */
	private void clearAppliedNameTags(class_310 client) {
		if (client == null || client.field_1687 == null) {
			this.appliedNameTags.clear();
			return;
		}
		List<UUID> knownIds = new ArrayList<UUID>(this.appliedNameTags.keySet());
		for (class_742 player : client.field_1687.method_18456()) {
			UUID uuid = player.method_5667();
			if (!knownIds.contains(uuid)) {
				continue;
			}
			class_2561 applied = this.appliedNameTags.get(uuid);
			if (applied == null || !applied.equals(player.method_5797())) {
				continue;
			}
			player.method_5665(null);
			player.method_5880(false);
		}
		this.appliedNameTags.clear();
	}

	/**
	 * Each pending press either opens the search screen in nearest-player mode or, with no world,
	 * shows an action-bar message when a player exists. The continue keeps reading later presses
	 * instead of stopping at the first.
	 */
	private void handleNearestRankedPlayerKey(class_310 client) {
		while (this.nearestRankedPlayerKey.method_1436()) {
			if (client.field_1687 == null) {
				if (client.field_1724 != null) {
					client.field_1724.method_7353(styled("Join a world before using nearest ranked lookup."), true);
				}
				continue;
			}
			client.method_1507(CalviZoSearchScreen.forNearestPlayer(MODERN_TIERS));
		}
	}

	private void openLookupScreen(class_310 client) {
		client.method_1507(new CalviZoSearchScreen(MODERN_TIERS));
	}

	public static CalviZoService calviZo() {
		return MODERN_TIERS;
	}

	public static VerificationService verifications() {
		return VERIFICATIONS;
	}

	/**
	 * Starts a forced load for whichever cache is empty, and only while a world and player exist;
	 * unlike the tick path it has no countdown.
	 */
	public static void ensureTabCache() {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1687 == null || client.field_1724 == null) {
			return;
		}
		if (!MODERN_TIERS.hasCachedPlayers()) {
			MODERN_TIERS.loadPlayers(client, true, loadResult -> {
			});
		}
		if (!VERIFICATIONS.hasCachedVerifications()) {
			VERIFICATIONS.loadVerifications(client, true, loaded -> {
			});
		}
	}

	/**
	 * Returns plain literal text; no formatting is applied.
	 */
	public static class_2561 styled(String value) {
		return class_2561.method_43470(value);
	}

	public static boolean isOverlayEnabled() {
		return CONFIG.overlaysEnabled();
	}

	/**
	 * Does nothing when the value is unchanged, so no redundant save happens. Disabling clears
	 * applied name tags at once rather than waiting for the next tick, provided initialization has
	 * already set instance.
	 */
	public static void setOverlayEnabled(boolean enabled) {
		if (CONFIG.overlaysEnabled() == enabled) {
			return;
		}
		CONFIG.setOverlaysEnabled(enabled);
		CONFIG.save();
		if (!enabled && instance != null) {
			instance.clearAppliedNameTags(class_310.method_1551());
		}
	}

	/**
	 * Takes a bare tier string with no queue name and no verification badge.
	 */
	public static class_2561 tabName(String bestTier, String username) {
		return tabName(bestTier, null, class_2561.method_43470(username), null);
	}

	public static class_2561 tabName(CalviZoService.PlayerRanks playerRanks, class_2561 originalName) {
		return tabName(playerRanks, originalName, null);
	}

	/**
	 * A null originalName is replaced by the display name, or by empty text when ranks are also
	 * null. Null ranks yield just the name plus any verification badge.
	 */
	public static class_2561 tabName(CalviZoService.PlayerRanks playerRanks, class_2561 originalName, VerificationService.Verification verification) {
		if (originalName == null) {
			originalName = class_2561.method_43470(playerRanks == null ? "" : playerRanks.displayName());
		}
		if (playerRanks == null) {
			return appendVerificationBadge(originalName, verification);
		}
		return tabName(playerRanks.highestRank(), highestQueueName(playerRanks), originalName, verification);
	}

	/**
	 * Builds "<icon> <tier> | <name>" when an icon is found, or "<tier> | <name>" otherwise,
	 * colored by queueFormatting. For a null tier and queue, the tier becomes "None" and the queue
	 * falls back to "None". No queue keyword or rank substring matches "none", so the icon is null
	 * and the result is "None | name" in the default formatting, then any badge is appended.
	 */
	private static class_2561 tabName(String bestTier, String highestQueueName, class_2561 originalName, VerificationService.Verification verification) {
		String normalizedTier = normalizeTier(bestTier);
		String queueName = normalizeQueueName(highestQueueName, normalizedTier);
		String icon = queueIcon(queueName, normalizedTier);
		class_5250 baseText;
		if (icon == null) {
			baseText = class_2561.method_43470(normalizedTier).method_27692(queueFormatting(queueName, normalizedTier))
					.method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1068))
					.method_10852(originalName.method_27661());
		} else {
			baseText = class_2561.method_43470("")
					.method_10852(class_2561.method_43470(icon).method_27694(style -> applyTabColor(applyTierFont(style), queueFormatting(queueName, normalizedTier))))
					.method_10852(class_2561.method_43470(" " + normalizedTier).method_27692(queueFormatting(queueName, normalizedTier)))
					.method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1068))
					.method_10852(originalName.method_27661());
		}
		return appendVerificationBadge(baseText, verification);
	}

	/**
	 * Same rank text as the tab, but the badge comes from the name-tag glyph set. When that glyph
	 * text is empty, the rank text is returned without a spacer.
	 */
	public static class_2561 nameTagName(CalviZoService.PlayerRanks playerRanks, class_2561 originalName, VerificationService.Verification verification) {
		class_2561 base = tabName(playerRanks, originalName, null);
		class_2561 badge = nameTagBadgeText(verification);
		if (badge.getString().isEmpty()) {
			return base;
		}
		return base.method_27661().method_10852(class_2561.method_43470(TAB_BADGE_SPACER)).method_10852(badge);
	}

	public static class_2561 nameTagText(CalviZoService.PlayerRanks playerRanks, class_2561 originalName) {
		// Keep rank prefixes visible everywhere; only the badge icons are suppressed in
		// the overhead name tag.
		return tabName(playerRanks, originalName, null);
	}

	/**
	 * Null verification gives the method_43473 text; otherwise the glyph is styled with the tier
	 * icon font.
	 */
	private static class_2561 tabBadgeText(VerificationService.Verification verification) {
		String glyph = verificationGlyph(verification);
		if (glyph == null) {
			return class_2561.method_43473();
		}
		return class_2561.method_43470(glyph).method_27694(CalviZoClient::applyTierFont);
	}

	/**
	 * Same as tabBadgeText but with the name-tag glyph set.
	 */
	private static class_2561 nameTagBadgeText(VerificationService.Verification verification) {
		String glyph = nameTagVerificationGlyph(verification);
		if (glyph == null) {
			return class_2561.method_43473();
		}
		return class_2561.method_43470(glyph).method_27694(CalviZoClient::applyTierFont);
	}

	/**
	 * Matches the trimmed, lowercased rank exactly and returns a private-use code point for
	 * tabBadgeText to render in the tier icon font. Developers split on one hard-coded username.
	 * Unknown or blank ranks fall through to the same glyph as "verified".
	 */
	private static String verificationGlyph(VerificationService.Verification verification) {
		if (verification == null) {
			return null;
		}
		String ign = verification.ign() == null ? "" : verification.ign().trim();
		String rank = verification.rank() == null ? "" : verification.rank().trim().toLowerCase();
		if ("owner".equals(rank)) {
			return "\ue100";
		}
		if ("manager".equals(rank)) {
			return "\ue101";
		}
		if ("tester".equals(rank)) {
			return "\ue102";
		}
		if ("developer".equals(rank)) {
			if ("exampledev".equalsIgnoreCase(ign)) {
				return "\ue103";
			}
			return "\ue105";
		}
		if ("verified".equals(rank)) {
			return "\ue104";
		}
		return "\ue104";
	}

	/**
	 * Same rank mapping as verificationGlyph but with ordinary symbol characters; the tester glyph
	 * is a surrogate pair, so it is two Java chars long.
	 */
	private static String nameTagVerificationGlyph(VerificationService.Verification verification) {
		if (verification == null) {
			return null;
		}
		String ign = verification.ign() == null ? "" : verification.ign().trim();
		String rank = verification.rank() == null ? "" : verification.rank().trim().toLowerCase();
		if ("owner".equals(rank)) {
			return "\u2616";
		}
		if ("manager".equals(rank)) {
			return "☯";
		}
		if ("tester".equals(rank)) {
			return "\uD83D\uDDE1";
		}
		if ("developer".equals(rank)) {
			if ("exampledev".equalsIgnoreCase(ign)) {
				return "☀";
			}
			return "☁";
		}
		if ("verified".equals(rank)) {
			return "★";
		}
		return "★";
	}

	/**
	 * Adds the spacer and the tab badge only when a verification exists.
	 */
	private static class_2561 appendVerificationBadge(class_2561 baseText, VerificationService.Verification verification) {
		if (verification == null) {
			return baseText;
		}
		return baseText.method_27661()
				.method_10852(class_2561.method_43470(TAB_BADGE_SPACER))
				.method_10852(tabBadgeText(verification));
	}

	/**
	 * Same rank mapping as the glyph methods, returning a formatting value; a null verification or
	 * rank gives the default field_1068.
	 */
	private static class_124 verificationFormatting(VerificationService.Verification verification) {
		if (verification == null || verification.rank() == null) {
			return class_124.field_1068;
		}
		String ign = verification.ign() == null ? "" : verification.ign().trim();
		String rank = verification.rank().trim().toLowerCase();
		if ("owner".equals(rank)) {
			return class_124.field_1065;
		}
		if ("manager".equals(rank)) {
			return class_124.field_1080;
		}
		if ("tester".equals(rank)) {
			return class_124.field_1060;
		}
		if ("developer".equals(rank)) {
			if ("exampledev".equalsIgnoreCase(ign)) {
				return class_124.field_1065;
			}
			return class_124.field_1076;
		}
		if ("verified".equals(rank)) {
			return class_124.field_1075;
		}
		return class_124.field_1068;
	}

	/**
	 * Null or blank tiers become "None", so later string work never sees null.
	 */
	public static String normalizeTier(String bestTier) {
		return bestTier == null || bestTier.isBlank() ? "None" : bestTier;
	}

	/**
	 * Uses the queue name of the first entry in queueRanks, or "" when there is none;
	 * normalizeQueueName then turns "" into the tier.
	 */
	private static String highestQueueName(CalviZoService.PlayerRanks playerRanks) {
		if (playerRanks == null || playerRanks.queueRanks().isEmpty()) {
			return "";
		}
		return playerRanks.queueRanks().getFirst().queueName();
	}

	private static String normalizeQueueName(String queueName, String rank) {
		if (queueName == null || queueName.isBlank()) {
			return normalizeTier(rank);
		}
		return queueName.trim();
	}

	/**
	 * Substring checks run in a fixed order, so "nethpot" matches "neth" before "pot". When no
	 * queue keyword matches, the icon comes from rankIcon, which tests the tier string itself.
	 */
	private static String queueIcon(String queueName, String rank) {
		String normalizedQueue = normalizeQueueName(queueName, rank).toLowerCase();
		if (normalizedQueue.contains("sword")) {
			return "🗡";
		}
		if (normalizedQueue.contains("mace")) {
			return "🔨";
		}
		if (normalizedQueue.contains("crystal")) {
			return "✦";
		}
		if (normalizedQueue.contains("axe")) {
			return "🪓";
		}
		if (normalizedQueue.contains("neth")) {
			return "☠";
		}
		if (normalizedQueue.contains("pot")) {
			return "⚗";
		}
		if (normalizedQueue.contains("smp")) {
			return "⛨";
		}
		if (normalizedQueue.contains("uhc") || normalizedQueue.contains("overall")) {
			return "❤";
		}
		return rankIcon(rank);
	}

	/**
	 * Prefers the cached verification. For one hard-coded username, matched case-insensitively, it
	 * otherwise builds a developer verification, so that name still gets a badge before or without
	 * any cache entry.
	 */
	public static VerificationService.Verification verificationFor(String username) {
		VerificationService.Verification cached = VERIFICATIONS.findCachedVerification(username).orElse(null);
		if (cached != null) {
			return cached;
		}
		if (username != null && username.equalsIgnoreCase("ExampleDev")) {
			return new VerificationService.Verification("ExampleDev", "developer", "", "");
		}
		return null;
	}

	/**
	 * Draws nothing for a null context or for verifications without a texture; the size comes from
	 * verificationBadgeSize.
	 */
	public static void drawTabVerificationIcon(Object drawContext, int x, int y, VerificationService.Verification verification) {
		class_2960 texture = verificationTexture(verification);
		if (texture == null || drawContext == null) {
			return;
		}
		int size = verificationBadgeSize(verification);
		drawTexture(drawContext, texture, x, y, size, size);
	}

	/**
	 * Same keyword order as queueIcon but with no rank fallback: unmatched names return null, so
	 * drawQueueIcon draws nothing. Sword reuses the tester texture, and the other identifiers are
	 * built on every call.
	 */
	public static class_2960 queueIconTexture(String queueName) {
		String normalized = queueName == null ? "" : queueName.trim().toLowerCase();
		if (normalized.contains("sword")) {
			return TESTER_ICON_TEXTURE;
		}
		if (normalized.contains("mace")) {
			return class_2960.method_60655(MOD_ID, "textures/font/mace_icon.png");
		}
		if (normalized.contains("crystal")) {
			return class_2960.method_60655(MOD_ID, "textures/font/crystal_icon.png");
		}
		if (normalized.contains("axe")) {
			return class_2960.method_60655(MOD_ID, "textures/font/axe_icon.png");
		}
		if (normalized.contains("neth")) {
			return class_2960.method_60655(MOD_ID, "textures/font/nethpot_icon.png");
		}
		if (normalized.contains("pot")) {
			return class_2960.method_60655(MOD_ID, "textures/font/pot_icon.png");
		}
		if (normalized.contains("smp")) {
			return class_2960.method_60655(MOD_ID, "textures/font/smp_icon.png");
		}
		if (normalized.contains("uhc") || normalized.contains("overall")) {
			return class_2960.method_60655(MOD_ID, "textures/font/heart_icon.png");
		}
		return null;
	}

	public static void drawQueueIcon(Object drawContext, int x, int y, String queueName) {
		class_2960 texture = queueIconTexture(queueName);
		if (texture == null || drawContext == null) {
			return;
		}
		drawTexture(drawContext, texture, x, y, 8, 8);
	}

	/**
	 * A blank or missing rank gives null; any non-blank rank not listed gets the verified texture.
	 */
	public static class_2960 verificationTexture(VerificationService.Verification verification) {
		if (verification == null || verification.rank() == null || verification.rank().isBlank()) {
			return null;
		}
		String rank = verification.rank().trim().toLowerCase();
		if ("owner".equals(rank)) {
			return OWNER_ICON_TEXTURE;
		}
		if ("manager".equals(rank)) {
			return MANAGER_ICON_TEXTURE;
		}
		if ("tester".equals(rank)) {
			return TESTER_ICON_TEXTURE;
		}
		if ("developer".equals(rank)) {
			String ign = verification.ign() == null ? "" : verification.ign().trim();
			if ("exampledev".equalsIgnoreCase(ign)) {
				return DEVELOPER_ICON_TEXTURE;
			}
			return DEVELOPER_NORMAL_ICON_TEXTURE;
		}
		return VERIFIED_ICON_TEXTURE;
	}

	/**
	 * The hard-coded username is checked before the rank and always gets the large size. Otherwise
	 * " Owner " trims and lowercases to "owner" and gets 12, while "verified" or unknown ranks get
	 * 8.
	 */
	public static int verificationBadgeSize(VerificationService.Verification verification) {
		if (verification == null || verification.rank() == null || verification.rank().isBlank()) {
			return VERIFIED_BADGE_SIZE;
		}
		String ign = verification.ign() == null ? "" : verification.ign().trim();
		if ("exampledev".equalsIgnoreCase(ign)) {
			return DEVELOPER_BADGE_SIZE;
		}
		String rank = verification.rank().trim().toLowerCase();
		if ("owner".equals(rank)
				|| "manager".equals(rank)
				|| "tester".equals(rank)
				|| "developer".equals(rank)) {
			return DEVELOPER_BADGE_SIZE;
		}
		return VERIFIED_BADGE_SIZE;
	}

	public static void drawDebugTabIcon(Object drawContext, int x, int y) {
		drawTexture(drawContext, VERIFIED_ICON_TEXTURE, x, y, VERIFIED_BADGE_SIZE, VERIFIED_BADGE_SIZE);
	}

	// Draws through class_332 directly; any other context tries each known DrawContext texture
	// method signature in turn, since it differs between game versions.
	private static void drawTexture(Object drawContext, class_2960 texture, int x, int y, int width, int height) {
		if (texture == null || drawContext == null) {
			return;
		}
		// The width and height serve as both the drawn area and the texture size, with UV at 0,0,
		// so the whole image is drawn at that size.
		if (drawContext instanceof class_332 context) {
			context.method_25290(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, width, height, width, height);
			return;
		}
		// Each attempt takes the first public method with the expected name and parameter list and
		// returns once it is called. A reflective failure falls through to the next attempt; if
		// none matches, nothing is drawn.
		try {
			for (java.lang.reflect.Method method : drawContext.getClass().getMethods()) {
				if (!"drawTexture".equals(method.getName())) {
					continue;
				}
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length != 9
						|| parameterTypes[0] != class_2960.class
						|| parameterTypes[1] != int.class
						|| parameterTypes[2] != int.class
						|| parameterTypes[3] != float.class
						|| parameterTypes[4] != float.class
						|| parameterTypes[5] != int.class
						|| parameterTypes[6] != int.class
						|| parameterTypes[7] != int.class
						|| parameterTypes[8] != int.class) {
					continue;
				}
				method.invoke(drawContext, texture, x, y, 0f, 0f, width, height, width, height);
				return;
			}
		} catch (ReflectiveOperationException ignored) {
		}
		// Ten-parameter form with an extra int, passed as 0, in the fourth position.
		try {
			for (java.lang.reflect.Method method : drawContext.getClass().getMethods()) {
				if (!"drawTexture".equals(method.getName())) {
					continue;
				}
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length != 10
						|| parameterTypes[0] != class_2960.class
						|| parameterTypes[1] != int.class
						|| parameterTypes[2] != int.class
						|| parameterTypes[3] != int.class
						|| parameterTypes[4] != float.class
						|| parameterTypes[5] != float.class
						|| parameterTypes[6] != int.class
						|| parameterTypes[7] != int.class
						|| parameterTypes[8] != int.class
						|| parameterTypes[9] != int.class) {
					continue;
				}
				method.invoke(drawContext, texture, x, y, 0, 0f, 0f, width, height, width, height);
				return;
			}
		} catch (ReflectiveOperationException ignored) {
		}
		// Five-parameter GUI-texture form matched by the identifier's class name, passing only
		// position and size.
		try {
			for (java.lang.reflect.Method method : drawContext.getClass().getMethods()) {
				if (!method.getName().equals("drawGuiTexture")) {
					continue;
				}
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length != 5) {
					continue;
				}
				if (!parameterTypes[0].getName().equals("net.minecraft.util.Identifier")
						|| parameterTypes[1] != int.class
						|| parameterTypes[2] != int.class) {
					continue;
				}
				method.invoke(drawContext, texture, x, y, width, height);
				return;
			}
		} catch (ReflectiveOperationException ignored) {
		}
		// Six-parameter form that needs a render pipeline object; a missing class or field throws
		// and ends the attempts silently.
		try {
			Class<?> renderPipelinesClass = Class.forName("net.minecraft.client.gl.RenderPipelines");
			Object pipeline = renderPipelinesClass.getField("GUI_TEXTURED").get(null);
			for (java.lang.reflect.Method method : drawContext.getClass().getMethods()) {
				if (!method.getName().equals("drawGuiTexture")) {
					continue;
				}
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length != 6) {
					continue;
				}
				if (!parameterTypes[0].getName().equals("com.mojang.blaze3d.pipeline.RenderPipeline")
						|| !parameterTypes[1].getName().equals("net.minecraft.util.Identifier")) {
					continue;
				}
				method.invoke(drawContext, pipeline, texture, x, y, width, height);
				return;
			}
		} catch (ReflectiveOperationException ignored) {
		}
	}

	/**
	 * Substring test on the lowercased tier: "LT2" contains "lt" and gets the sword glyph.
	 * Unmatched tiers return null, which selects the icon-less layout in tabName.
	 */
	private static String rankIcon(String rank) {
		String normalized = normalizeTier(rank).toLowerCase();
		if (normalized.contains("ht") || normalized.contains("lt")) {
			return "🗡";
		}
		if (normalized.contains("cp") || normalized.contains("cr")) {
			return "✦";
		}
		if (normalized.contains("uhc")) {
			return "❤";
		}
		if (normalized.contains("smp")) {
			return "⛨";
		}
		if (normalized.contains("neth")) {
			return "☠";
		}
		return null;
	}

	/**
	 * Keyword order matters here too: "nethpot" matches "neth" first, and "crystal" is tested
	 * before everything else. No keyword gives the default field_1068.
	 */
	public static class_124 queueFormatting(String queueName, String rank) {
		String normalizedQueue = normalizeQueueName(queueName, rank).toLowerCase();
		if (normalizedQueue.contains("crystal")) {
			return class_124.field_1064;
		}
		if (normalizedQueue.contains("mace")) {
			return class_124.field_1080;
		}
		if (normalizedQueue.contains("neth")) {
			return class_124.field_1065;
		}
		if (normalizedQueue.contains("pot")) {
			return class_124.field_1061;
		}
		if (normalizedQueue.contains("sword")) {
			return class_124.field_1078;
		}
		if (normalizedQueue.contains("axe")) {
			return class_124.field_1060;
		}
		if (normalizedQueue.contains("smp")) {
			return class_124.field_1054;
		}
		return class_124.field_1068;
	}

	/**
	 * First tries withFont taking an identifier, then withFont taking a StyleSpriteSource$Font
	 * built from that identifier. If neither exists, the style is returned unchanged and glyphs
	 * fall back to the default font.
	 */
	private static class_2583 applyTierFont(class_2583 style) {
		try {
			java.lang.reflect.Method identifierMethod = style.getClass().getMethod("withFont", class_2960.class);
			return (class_2583) identifierMethod.invoke(style, TIER_ICON_FONT);
		} catch (ReflectiveOperationException ignored) {
			try {
				Class<?> fontClass = Class.forName("net.minecraft.text.StyleSpriteSource$Font");
				java.lang.reflect.Constructor<?> constructor = fontClass.getConstructor(class_2960.class);
				Object font = constructor.newInstance(TIER_ICON_FONT);
				java.lang.reflect.Method spriteSourceMethod = style.getClass().getMethod("withFont", fontClass);
				return (class_2583) spriteSourceMethod.invoke(style, font);
			} catch (ReflectiveOperationException reflectionException) {
				return style;
			}
		}
	}

	/**
	 * Tries withColor taking the formatting value directly, then converts it through
	 * TextColor.fromFormatting. If both are missing, the style is returned uncolored.
	 */
	private static class_2583 applyTabColor(class_2583 style, class_124 formatting) {
		try {
			java.lang.reflect.Method formattingColorMethod = style.getClass().getMethod("withColor", class_124.class);
			return (class_2583) formattingColorMethod.invoke(style, formatting);
		} catch (ReflectiveOperationException ignored) {
			try {
				Class<?> textColorClass = Class.forName("net.minecraft.text.TextColor");
				java.lang.reflect.Method fromFormattingMethod = textColorClass.getMethod("fromFormatting", class_124.class);
				Object textColor = fromFormattingMethod.invoke(null, formatting);
				java.lang.reflect.Method textColorMethod = style.getClass().getMethod("withColor", textColorClass);
				return (class_2583) textColorMethod.invoke(style, textColor);
			} catch (ReflectiveOperationException reflectionException) {
				return style;
			}
		}
	}

	/**
	 * Uses the first public four-argument constructor shaped (String, class_307, int, category). A
	 * String category gets KEY_CATEGORY; any other type gets an object built by createCategory and
	 * cached. Finding no constructor throws IllegalStateException, which aborts client
	 * initialization.
	 */
	private static class_304 createKeyBinding(String translationKey, class_3675.class_307 inputType, int code) {
		try {
			for (java.lang.reflect.Constructor<?> constructor : class_304.class.getConstructors()) {
				Class<?>[] parameterTypes = constructor.getParameterTypes();
				if (parameterTypes.length != 4) {
					continue;
				}
				if (parameterTypes[0] != String.class
						|| parameterTypes[1] != class_3675.class_307.class
						|| parameterTypes[2] != int.class) {
					continue;
				}

				if (parameterTypes[3] == String.class) {
					return (class_304) constructor.newInstance(translationKey, inputType, code, KEY_CATEGORY);
				}

				// The cached category is rebuilt if it is not an instance of the constructor's
				// parameter type.
				Object category = cachedKeyCategory;
				if (category == null || !parameterTypes[3].isInstance(category)) {
					category = createCategory(parameterTypes[3]);
					cachedKeyCategory = category;
				}
				return (class_304) constructor.newInstance(translationKey, inputType, code, category);
			}

			throw new ReflectiveOperationException("No supported KeyBinding constructor found.");
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Unable to create key binding.", exception);
		}
	}

	/**
	 * Calls the first public static one-argument method that returns the category class itself,
	 * with an identifier built for its parameter type. getMethods has no defined order, so with
	 * several such factories the one chosen is not fixed.
	 */
	private static Object createCategory(Class<?> categoryClass) throws ReflectiveOperationException {
		for (java.lang.reflect.Method categoryFactory : categoryClass.getMethods()) {
			if (!Modifier.isStatic(categoryFactory.getModifiers())) {
				continue;
			}
			if (categoryFactory.getReturnType() != categoryClass) {
				continue;
			}
			if (categoryFactory.getParameterCount() != 1) {
				continue;
			}

			Class<?> identifierClass = categoryFactory.getParameterTypes()[0];
			Object identifier = createIdentifier(identifierClass);
			return categoryFactory.invoke(null, identifier);
		}

		throw new ReflectiveOperationException("No category factory found.");
	}

	/**
	 * Calls the first public static (String, String) factory that returns the identifier class,
	 * with the mod id and "general".
	 */
	private static Object createIdentifier(Class<?> identifierClass) throws ReflectiveOperationException {
		for (java.lang.reflect.Method identifierFactory : identifierClass.getMethods()) {
			if (!Modifier.isStatic(identifierFactory.getModifiers())) {
				continue;
			}
			if (identifierFactory.getReturnType() != identifierClass) {
				continue;
			}
			if (identifierFactory.getParameterCount() != 2) {
				continue;
			}
			if (identifierFactory.getParameterTypes()[0] != String.class || identifierFactory.getParameterTypes()[1] != String.class) {
				continue;
			}

			return identifierFactory.invoke(null, MOD_ID, "general");
		}

		throw new ReflectiveOperationException("No identifier factory found.");
	}

	/**
	 * Tries getName, then name, and returns the first String result. A null profile or no usable
	 * method gives "", which refreshCustomNameTags skips.
	 */
	private static String resolveProfileName(Object profile) {
		if (profile == null) {
			return "";
		}
		for (String methodName : new String[] { "getName", "name" }) {
			try {
				java.lang.reflect.Method method = profile.getClass().getMethod(methodName);
				Object value = method.invoke(profile);
				if (value instanceof String stringValue) {
					return stringValue;
				}
			} catch (ReflectiveOperationException ignored) {
			}
		}
		return "";
	}
}
