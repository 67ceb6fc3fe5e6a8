/*
 * Implements a player-rank lookup screen. It builds a text field and a column of buttons, asks
 * CalviZoService.loadPlayers for the full player list, and picks one entry either by name (exact,
 * then prefix, then substring) or by the shortest method_5858 distance to the local player. Most
 * interactions share the fields loading, hasSubmittedLookup, result and statusMessage. Every
 * change to them must be followed by updateButtonVisibility, which swaps between the compact
 * search controls and the tall details panel that drawPanel paints. Skins come from the local
 * player, then from method_1562 entries by UUID or name, then from world players, then from
 * fallbackSkin.
 */
package com.calvizo;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import org.lwjgl.glfw.GLFW;

public final class CalviZoSearchScreen extends class_437 {
    /**
     * Formats fetch times as hours, minutes and seconds in the machine's zone, so 14:03:09 is
     * shown as "14:03:09".
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss")
        .withZone(ZoneId.systemDefault());

    private final CalviZoService service;
    private final String initialQuery;
    private final boolean autoSearch;
    private final boolean autoNearestLookup;

    private class_342 playerField;
    private String statusMessage = "";
    private boolean loading;
    private boolean hasSubmittedLookup;
    /**
     * Holds the entry being shown. It is either a matched entry, the nearest ranked player, or a
     * placeholder from createNoneResult when nothing matched; it is null while idle or after a
     * failed load.
     */
    private CalviZoService.PlayerRanks result;
    /**
     * Kept across lookups. updateLastLoaded replaces it only when a load returns players, so a
     * failed load keeps showing the previous time.
     */
    private String lastUpdatedLabel = "Not loaded yet";
    private class_4185 searchButton;
    private class_4185 showMeButton;
    private class_4185 nearestRankedButton;
    private class_4185 refreshDataButton;
    private class_4185 backButton;
    private class_4185 toggleOverlayButton;

    public CalviZoSearchScreen(CalviZoService service) {
        // Prefills the field with the local player's name but does not search until the user acts.
        this(service, defaultInitialQuery(), false, false);
    }

    private CalviZoSearchScreen(CalviZoService service, String initialQuery, boolean autoSearch, boolean autoNearestLookup) {
        super(CalviZoClient.styled("CalviZo"));
        this.service = service;
        this.initialQuery = initialQuery;
        this.autoSearch = autoSearch;
        this.autoNearestLookup = autoNearestLookup;
    }

    public static CalviZoSearchScreen forNearestPlayer(CalviZoService service) {
        // The empty query is never searched, because method_25426 checks autoNearestLookup before
        // autoSearch.
        return new CalviZoSearchScreen(service, "", false, true);
    }

    /**
     * Starts with the player's name in the field and searches it as soon as the screen is set up.
     */
    public static CalviZoSearchScreen forPlayer(CalviZoService service, String playerName) {
        return new CalviZoSearchScreen(service, playerName, true, false);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        SearchLayout layout = searchLayout();
        int panelWidth = layout.controlWidth();
        int left = layout.controlLeft();

        playerField = new class_342(this.field_22793, left, layout.fieldY(), panelWidth, 20, styled("Player"));
        playerField.method_1880(32);
        playerField.method_1852(initialQuery);
        playerField.method_47404(styled("Search a Minecraft username"));
        method_37063(playerField);
        method_48265(playerField);

        int buttonWidth = (panelWidth - 10) / 2;
        searchButton = method_37063(class_4185.method_46430(styled("Search"), button -> searchCurrentInput(false))
            .method_46434(left, layout.firstRowY(), buttonWidth, 20)
            .method_46431());

        showMeButton = method_37063(class_4185.method_46430(styled("Show Me"), button -> showCurrentPlayer(false))
            .method_46434(left + buttonWidth + 10, layout.firstRowY(), buttonWidth, 20)
            .method_46431());

        nearestRankedButton = method_37063(class_4185.method_46430(styled("Nearest Ranked"), button -> beginNearestLookup())
            .method_46434(left, layout.secondRowY(), buttonWidth, 20)
            .method_46431());

        refreshDataButton = method_37063(class_4185.method_46430(styled("Refresh Data"), button -> searchCurrentInput(true))
            .method_46434(left + buttonWidth + 10, layout.secondRowY(), buttonWidth, 20)
            .method_46431());

        // The toggle flips the global overlay flag and relabels itself at once, so the label
        // matches the new state without waiting for updateButtonVisibility.
        toggleOverlayButton = method_37063(class_4185.method_46430(toggleOverlayButtonText(), button -> {
            CalviZoClient.setOverlayEnabled(!CalviZoClient.isOverlayEnabled());
            button.method_25355(toggleOverlayButtonText());
        }).method_46434(left + (panelWidth - 160) / 2, layout.toggleY(), 160, 20).method_46431());

        backButton = method_37063(class_4185.method_46430(styled("Back"), button -> resetToSearchState())
            .method_46434(left + (panelWidth - 140) / 2, layout.backButtonY(), 140, 20)
            .method_46431());

        // Applies the show or hide rules before the first frame, so a screen reopened with state
        // already set shows the right controls.
        updateButtonVisibility();

        if (this.field_22787 != null) {
            // Starts a verifications load with a callback that does nothing; drawPlayerLine later
            // reads verificationFor to decide whether to draw the icon next to the name.
            CalviZoClient.verifications().loadVerifications(this.field_22787, false, success -> {});
        }

        // A nearest lookup wins over a name search, and a name search runs only for a non-blank
        // initial query.
        if (autoNearestLookup) {
            beginNearestLookup();
        } else if (autoSearch && !initialQuery.isBlank()) {
            searchCurrentInput(false);
        }
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Characters go to the field first and reach the base handler only when the field does not
        // take them.
        return playerField != null && playerField.method_25400(input) || super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // The field gets each key first, so keys it handles never trigger a search.
        if (playerField != null && playerField.method_25404(input)) {
            return true;
        }

        // Both Enter and keypad Enter search the current field text without a forced refresh.
        if (input.method_74228() == GLFW.GLFW_KEY_ENTER || input.method_74228() == GLFW.GLFW_KEY_KP_ENTER) {
            searchCurrentInput(false);
            return true;
        }

        return super.method_25404(input);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The backdrop and panel are drawn before super, so the widgets the base call draws appear
        // on top of them.
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0x70000000, 0x90000000);
        drawPanel(context);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void drawPanel(class_332 context) {
        // The panel is wider than the controls (up to 520 against 360) and is centred on its own;
        // the controls keep their layout from searchLayout.
        int panelWidth = Math.min(520, this.field_22789 - 30);
        int left = (this.field_22789 - panelWidth) / 2;
        int top = panelTop();
        int compactBottom = searchLayout().compactBottom();
        // In details mode the panel stretches to 20 pixels above the screen bottom; otherwise it
        // ends 36 pixels below the toggle row.
        int bottom = shouldShowDetailsPanel() ? this.field_22790 - 20 : compactBottom;

        context.method_25296(left, top, left + panelWidth, bottom, 0xE0141F37, 0xEE0A1120);
        fillBorder(context, left, top, panelWidth, bottom - top, 0x80F59E0B);

        boolean showDetails = shouldShowDetailsPanel();
        context.method_51439(this.field_22793, styled("CalviZo Search"), left + 16, top + 14, 0xFFF8FAFC, false);
        SearchLayout layout = searchLayout();

        int skinBoxSize = 48;
        int bodyLeft = left + 16;
        int bodyTop = layout.backButtonY() + 28;
        // The skin box and best-tier label are drawn whenever there is a result, even before the
        // early return for compact mode.
        if (result != null) {
            int skinY = layout.backButtonY() + 28;
            String bestTier = CalviZoClient.normalizeTier(result.highestRank());
            int tierWidth = this.field_22793.method_1727(bestTier);
            // Centres the tier text over the 48-pixel skin box; a 20-pixel-wide label starts 14
            // pixels in.
            int bestTierX = left + 16 + (skinBoxSize - tierWidth) / 2;
            int bestTierY = skinY - this.field_22793.field_2000 - 8;

            drawSkinPreview(context, left + 16, skinY, skinBoxSize);
            // The label's colour comes from the first queue entry's name, not from the tier text
            // itself.
            context.method_51439(this.field_22793, styled(bestTier), bestTierX, bestTierY, queueTextColor(highestQueueName()), false);
            bodyLeft += skinBoxSize + 12;
            // The body text then moves right of the skin box and starts 22 pixels below the box's
            // top.
            bodyTop = skinY + 22;
        }

        int textWidth = left + panelWidth - 16 - bodyLeft;

        if (!showDetails) {
            return;
        }

        // The status message and the time of the last load head the details text.
        if (!statusMessage.isBlank()) {
            bodyTop += drawWrapped(context, styled(statusMessage), bodyLeft, bodyTop, textWidth, 0xFFE2E8F0) + 4;
        }
        bodyTop += drawWrapped(context, styled("Last updated: " + lastUpdatedLabel), bodyLeft, bodyTop, textWidth, 0xFF94A3B8) + 10;

        // A lookup that is still loading or failed has no result, so only the status lines and
        // this placeholder are shown.
        if (result == null) {
            drawWrapped(context, styled("No player selected yet."), bodyLeft, bodyTop, textWidth, 0xFF94A3B8);
            return;
        }

        bodyTop += drawPlayerLine(context, bodyLeft, bodyTop, textWidth) + 10;

        context.method_51439(this.field_22793, styled("Queue Breakdown"), bodyLeft, bodyTop, 0xFF7DD3FC, false);
        bodyTop += 18;

        // This is also the path for the createNoneResult placeholder, which has empty lists.
        if (result.queueRanks().isEmpty()) {
            drawWrapped(context, styled("None"), bodyLeft, bodyTop, textWidth, 0xFF94A3B8);
            return;
        }

        for (CalviZoService.QueueRank queueRank : result.queueRanks()) {
            bodyTop += drawQueueTierLine(context, queueRank.queueName(), queueRank.rankName(), queueRank.rankDescription(), queueRank.rankPoints(), bodyLeft, bodyTop, textWidth, 0xFFC7D2FE) + 4;
            // Stops drawing queue lines once the cursor passes 40 pixels above the screen bottom,
            // so long lists are cut off instead of drawn past the panel.
            if (bodyTop > this.field_22790 - 40) {
                break;
            }
        }
    }

    private int drawTierLine(class_332 context, String label, String queueName, String rank, int x, int y, int width, int color) {
        int labelWidth = this.field_22793.method_1727(label + " ");
        context.method_51439(this.field_22793, styled(label), x, y, color, false);
        int tierColor = queueTextColor(queueName);
        drawTierBadge(context, x + labelWidth, y + 1, queueName, rank);
        context.method_51439(this.field_22793, styled(normalizeNone(rank)), x + labelWidth + 12, y, tierColor, false);
        return this.field_22793.field_2000;
    }

    private int drawTierLine(class_332 context, String label, String queueName, String rank, String description, int points, int x, int y, int width, int color) {
        StringBuilder suffix = new StringBuilder();
        if (!description.isBlank()) {
            suffix.append(" (").append(description).append(")");
        }
        if (points > 0) {
            suffix.append(" - ").append(points).append(" pts");
        }
        int labelWidth = this.field_22793.method_1727(label + " ");
        int rankX = x + labelWidth;
        context.method_51439(this.field_22793, styled(label), x, y, color, false);
        drawTierBadge(context, rankX, y + 1, queueName, rank);
        context.method_51439(this.field_22793, styled(normalizeNone(rank) + suffix), rankX + 12, y, queueTextColor(queueName), false);
        return this.field_22793.field_2000;
    }

    /**
     * Draws one row as a badge followed by "queue: rank (description) - N pts". A blank
     * description and points of 0 or less are left out, so a queue "Sword" with a blank rank shows
     * "Sword: None". It returns the line height, which the caller adds to its cursor.
     */
    private int drawQueueTierLine(class_332 context, String queueName, String rank, String description, int points, int x, int y, int width, int color) {
        StringBuilder suffix = new StringBuilder();
        suffix.append(": ").append(normalizeNone(rank));
        if (!description.isBlank()) {
            suffix.append(" (").append(description).append(")");
        }
        if (points > 0) {
            suffix.append(" - ").append(points).append(" pts");
        }
        int tierColor = queueTextColor(queueName);
        drawTierBadge(context, x, y + 1, queueName, rank);
        context.method_51439(this.field_22793, styled(queueName + suffix), x + 12, y, tierColor, false);
        return this.field_22793.field_2000;
    }

    private int drawTierList(class_332 context, String label, List<String> ranks, int x, int y, int width, int color) {
        context.method_51439(this.field_22793, styled(label), x, y, color, false);
        if (ranks.isEmpty()) {
            context.method_51439(this.field_22793, styled("None"), x + this.field_22793.method_1727(label + " "), y, color, false);
            return this.field_22793.field_2000;
        }

        int cursorX = x;
        int cursorY = y + this.field_22793.field_2000 + 2;
        int maxX = x + width;

        for (String rank : ranks) {
            String normalized = normalizeNone(rank);
            int itemWidth = 12 + this.field_22793.method_1727(normalized) + 8;
            if (cursorX + itemWidth > maxX) {
                cursorX = x;
                cursorY += this.field_22793.field_2000 + 4;
            }

            drawTierBadge(context, cursorX, cursorY + 1, normalized, normalized);
            context.method_51439(this.field_22793, styled(normalized), cursorX + 12, cursorY, queueTextColor(normalized), false);
            cursorX += itemWidth;
        }

        return cursorY - y + this.field_22793.field_2000;
    }

    /**
     * Wraps text to the given width and draws each line, stepping field_2000 + 2 pixels. The
     * return is at least field_2000, so an empty text still moves the caller's cursor by one line.
     */
    private int drawWrapped(class_332 context, class_2561 text, int x, int y, int width, int color) {
        List<class_5481> lines = this.field_22793.method_1728(text, width);
        int lineY = y;
        for (class_5481 line : lines) {
            context.method_51430(this.field_22793, line, x, lineY, color, false);
            lineY += this.field_22793.field_2000 + 2;
        }
        return Math.max(lineY - y, this.field_22793.field_2000);
    }

    private int drawPlayerLine(class_332 context, int x, int y, int width) {
        class_2561 playerText = styled("Player: " + result.displayName());
        context.method_51439(this.field_22793, playerText, x, y, 0xFFFDE68A, false);

        VerificationService.Verification verification = CalviZoClient.verificationFor(result.displayName());
        if (verification != null) {
            // The icon sits 2 pixels after the measured width of the whole "Player: name" text.
            int iconX = x + this.field_22793.method_27525(playerText) + 2;
            CalviZoClient.drawTabVerificationIcon(context, iconX, y, verification);
        }

        return this.field_22793.field_2000;
    }

    /**
     * Draws four 1-pixel strips just inside the rectangle; for an 8 by 8 box at x 10 the sides
     * cover columns 10 and 17.
     */
    private void fillBorder(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * A queue texture is preferred; only when neither the queue name nor the rank maps to one is a
     * bordered 8 by 8 square drawn instead.
     */
    private void drawTierBadge(class_332 context, int x, int y, String queueName, String rank) {
        if (drawTierTexture(context, x, y, queueName, rank)) {
            return;
        }

        int fillColor = tierBadgeColor(queueName, rank);
        context.method_25294(x, y, x + 8, y + 8, fillColor);
        fillBorder(context, x, y, 8, 8, 0xCCFFFFFF);
    }

    private int tierBadgeColor(String queueName, String rank) {
        // A blank or null rank is shown with the fixed "None" colour whatever the queue is.
        if (normalizeNone(rank).equalsIgnoreCase("None")) {
            return 0xFF6B7280;
        }
        return queueTextColor(queueName);
    }

    private boolean drawTierTexture(class_332 context, int x, int y, String queueName, String rank) {
        // Looks the icon up by queue name first and falls back to the rank string, which lets
        // callers pass a rank alone.
        class_2960 texture = CalviZoClient.queueIconTexture(queueName);
        if (texture == null) {
            texture = CalviZoClient.queueIconTexture(rank);
        }

        if (texture == null) {
            return false;
        }

        context.method_25290(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, 8, 8, 8, 8);
        return true;
    }

    private String highestQueueName() {
        // An empty name falls through to the default colour in queueTextColor.
        if (result == null || result.queueRanks().isEmpty()) {
            return "";
        }

        return result.queueRanks().get(0).queueName();
    }

    private static int queueTextColor(String queueName) {
        // Checks run in a fixed order and the first substring found wins, so "Neth Pot" gets the
        // "neth" colour; a null or unmatched name gets the default.
        String normalized = queueName == null ? "" : queueName.toLowerCase(Locale.ROOT);
        if (normalized.contains("crystal")) {
            return 0xFFAA00AA;
        }
        if (normalized.contains("mace")) {
            return 0xFFAAAAAA;
        }
        if (normalized.contains("neth")) {
            return 0xFF8B5A2B;
        }
        if (normalized.contains("pot")) {
            return 0xFFFF5555;
        }
        if (normalized.contains("sword")) {
            return 0xFF5555FF;
        }
        if (normalized.contains("axe")) {
            return 0xFF55AA55;
        }
        if (normalized.contains("smp")) {
            return 0xFFFFFF55;
        }
        return 0xFFF8FAFC;
    }

    private void drawSkinPreview(class_332 context, int x, int y, int size) {
        context.method_25296(x, y, x + size, y + size, 0x80303F5A, 0x804A5E80);
        fillBorder(context, x, y, size, size, 0x80FFFFFF);

        class_8685 skinTextures = resolveSkinTextures();
        // The face is inset 4 pixels on each side, so a 48-pixel box shows a 40-pixel face.
        class_7532.method_52722(context, skinTextures, x + 4, y + 4, size - 8);
    }

    private void searchCurrentInput(boolean forceRefresh) {
        if (playerField == null) {
            return;
        }

        // The query is trimmed and captured before the load, so edits made while it runs do not
        // change which player is matched.
        String query = playerField.method_1882().trim();
        if (query.isBlank()) {
            // A blank query returns to the idle search view instead of starting a load.
            resetToSearchState();
            return;
        }
        hasSubmittedLookup = true;
        loading = true;
        // Flags are set before this call so the search controls hide and the details panel shows
        // at once while the load runs.
        updateButtonVisibility();
        statusMessage = "Searching CalviZo for " + query + "...";

        service.loadPlayers(this.field_22787, forceRefresh, loadResult -> {
            loading = false;
            updateLastLoaded(loadResult);
            updateButtonVisibility();

            // An error only counts as a failure when no players came back; with players, as with
            // cached data, matching goes on and buildLoadedStatus notes staleness.
            if (loadResult.error() != null && loadResult.players().isEmpty()) {
                result = null;
                statusMessage = loadResult.error();
                return;
            }

            CalviZoService.PlayerRanks matchedPlayer = matchPlayer(loadResult.players(), query);
            if (matchedPlayer == null) {
                // A placeholder keeps the typed name and skin on screen, with "None" ranks,
                // instead of going back to an empty view.
                result = createNoneResult(query);
                statusMessage = "No CalviZo ranks found for " + query + ".";
                return;
            }

            result = matchedPlayer;
            statusMessage = buildLoadedStatus(matchedPlayer, loadResult.stale());
        });
    }

    private void beginNearestLookup() {
        class_310 client = this.field_22787;
        hasSubmittedLookup = true;
        updateButtonVisibility();
        // Without a client or either of field_1687 and field_1724 there is nothing to measure
        // from; the status message alone keeps the details panel open showing the reason.
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            statusMessage = "Join a world before using nearest ranked lookup.";
            loading = false;
            updateButtonVisibility();
            return;
        }

        loading = true;
        result = null;
        statusMessage = "Checking nearby server players...";
        // Always forces a refresh, unlike the Search button, which uses any data already held.
        service.loadPlayers(client, true, loadResult -> {
            loading = false;
            updateLastLoaded(loadResult);

            if (loadResult.error() != null && loadResult.players().isEmpty()) {
                statusMessage = loadResult.error();
                return;
            }

            CalviZoService.PlayerRanks nearest = findNearestRankedPlayer(client, loadResult.players());
            if (nearest == null) {
                // showCurrentPlayer starts a new search and sets its own "Searching" status; the
                // next line replaces that text until the search's callback writes its result.
                showCurrentPlayer(false);
                statusMessage = "No nearby ranked player found. Showing your own lookup instead.";
                return;
            }

            result = nearest;
            statusMessage = buildLoadedStatus(nearest, loadResult.stale());
            // Writes the chosen name into the field so that Enter or Refresh Data later looks up
            // the same player.
            playerField.method_1852(nearest.displayName());
        });
    }

    private void showCurrentPlayer(boolean forceRefresh) {
        if (playerField == null) {
            return;
        }

        // Read fresh each time, so the name reflects whether a player is in the world now.
        String selfName = defaultInitialQuery();
        if (selfName.isBlank()) {
            statusMessage = "Could not determine your username right now.";
            return;
        }

        playerField.method_1852(selfName);
        searchCurrentInput(forceRefresh);
    }

    private void updateLastLoaded(CalviZoService.LoadResult loadResult) {
        // A load with no fetch time or no players leaves the previous label untouched.
        if (loadResult.fetchedAt() == null || loadResult.players().isEmpty()) {
            return;
        }

        String suffix = loadResult.stale() ? " (cached)" : "";
        lastUpdatedLabel = TIME_FORMAT.format(loadResult.fetchedAt()) + suffix;
    }

    /**
     * Clears all four inputs of shouldShowDetailsPanel, so the compact search view returns.
     */
    private void resetToSearchState() {
        hasSubmittedLookup = false;
        loading = false;
        result = null;
        statusMessage = "";
        updateButtonVisibility();
    }

    /**
     * The search controls and the Back button are always in opposite states; the field has its two
     * flags set, and each button has field_22764 and field_22763 set together to the same value.
     */
    private void updateButtonVisibility() {
        boolean showSearchActions = !shouldShowDetailsPanel();
        if (playerField != null) {
            playerField.field_22764 = showSearchActions;
            playerField.method_1888(showSearchActions);
        }

        if (searchButton != null) {
            searchButton.field_22764 = showSearchActions;
            searchButton.field_22763 = showSearchActions;
        }

        if (showMeButton != null) {
            showMeButton.field_22764 = showSearchActions;
            showMeButton.field_22763 = showSearchActions;
        }

        if (nearestRankedButton != null) {
            nearestRankedButton.field_22764 = showSearchActions;
            nearestRankedButton.field_22763 = showSearchActions;
        }

        if (refreshDataButton != null) {
            refreshDataButton.field_22764 = showSearchActions;
            refreshDataButton.field_22763 = showSearchActions;
        }

        if (backButton != null) {
            backButton.field_22764 = !showSearchActions;
            backButton.field_22763 = !showSearchActions;
        }

        if (toggleOverlayButton != null) {
            toggleOverlayButton.field_22764 = showSearchActions;
            toggleOverlayButton.field_22763 = showSearchActions;
            toggleOverlayButton.method_25355(toggleOverlayButtonText());
        }
    }

    /**
     * Checks field_1724 and field_1687 again because it runs inside the load callback, after
     * beginNearestLookup's own check.
     */
    private static CalviZoService.PlayerRanks findNearestRankedPlayer(class_310 client, List<CalviZoService.PlayerRanks> players) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return null;
        }

        // The world list is copied before streaming. The local player is excluded, and only
        // entries whose name equals a listed player's, ignoring case, and whose ranks are non-empty
        // are kept. Of those, the one with the smallest method_5858 value against the local player
        // is returned, and ties go to the earlier entry.
        List<class_742> worldPlayers = new ArrayList<>(client.field_1687.method_18456());
        return worldPlayers.stream()
            .filter(other -> other != client.field_1724)
            .map(other -> new NearbyMatch(other, players.stream().filter(player -> player.displayName().equalsIgnoreCase(other.method_5477().getString())).findFirst().orElse(null)))
            .filter(match -> match.playerRanks != null && match.playerRanks.hasRanks())
            .min(Comparator.comparingDouble(match -> match.entity.method_5858(client.field_1724)))
            .map(match -> match.playerRanks)
            .orElse(null);
    }

    /**
     * Tries three passes over the list in order (exact name ignoring case, then prefix, then
     * substring), and the first hit of the earliest pass wins. For the query "ab" with entries
     * "xab" and "abc", no name is exact, so "abc" wins on the prefix pass.
     */
    private static CalviZoService.PlayerRanks matchPlayer(List<CalviZoService.PlayerRanks> players, String query) {
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        if (normalizedQuery.isBlank()) {
            return null;
        }

        for (CalviZoService.PlayerRanks player : players) {
            if (player.displayName().equalsIgnoreCase(query)) {
                return player;
            }
        }

        for (CalviZoService.PlayerRanks player : players) {
            if (player.displayName().toLowerCase(Locale.ROOT).startsWith(normalizedQuery)) {
                return player;
            }
        }

        for (CalviZoService.PlayerRanks player : players) {
            if (player.displayName().toLowerCase(Locale.ROOT).contains(normalizedQuery)) {
                return player;
            }
        }

        return null;
    }

    /**
     * Builds a placeholder entry with the typed name, empty lists and "None" as its highest rank,
     * so the panel can show the name with no queue rows.
     */
    private static CalviZoService.PlayerRanks createNoneResult(String playerName) {
        return new CalviZoService.PlayerRanks(playerName, "", "", List.of(), List.of(), "None", 0.0, 0);
    }

    /**
     * Produces text such as "abc highest rank: A. All ranks: A, B. Showing cached data.", with a
     * blank highest rank shown as None.
     */
    private static String buildLoadedStatus(CalviZoService.PlayerRanks playerRanks, boolean stale) {
        String status = playerRanks.displayName() + " highest rank: " + normalizeNone(playerRanks.highestRank()) + ".";
        if (playerRanks.allRanks().isEmpty()) {
            status += " All ranks: None.";
        } else {
            status += " All ranks: " + formatRanks(playerRanks.allRanks()) + ".";
        }
        if (stale) {
            status += " Showing cached data.";
        }
        return status;
    }

    private static String formatRanks(List<String> ranks) {
        return ranks.isEmpty() ? "None" : String.join(", ", ranks);
    }

    private static String normalizeNone(String rank) {
        return rank == null || rank.isBlank() ? "None" : rank;
    }

    private static class_2561 styled(String value) {
        return class_2561.method_43470(value);
    }

    private static class_2561 toggleOverlayButtonText() {
        return styled(CalviZoClient.isOverlayEnabled() ? "Mod: ON" : "Mod: OFF");
    }

    /**
     * Uses field_1724's name when present, else method_1548's method_1676, else an empty string,
     * which callers treat as "unknown".
     */
    private static String defaultInitialQuery() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            return client.field_1724.method_5477().getString();
        }
        if (client.method_1548() != null) {
            return client.method_1548().method_1676();
        }
        return "";
    }

    private class_8685 resolveSkinTextures() {
        // Each branch returns as soon as it finds a source: local player by name, method_1562
        // entry by parsed UUID, then by name, then world players by name, then fallbackSkin.
        if (this.field_22787 == null) {
            return class_1068.method_4648(new UUID(0L, 0L));
        }

        if (result == null) {
            return fallbackSkin();
        }

        if (this.field_22787.field_1724 != null && this.field_22787.field_1724.method_5477().getString().equalsIgnoreCase(result.displayName())) {
            return this.field_22787.field_1724.method_52814();
        }

        if (this.field_22787.method_1562() != null) {
            class_640 entry = null;
            UUID uuid = parseUuid(result.uuid());
            if (uuid != null) {
                entry = this.field_22787.method_1562().method_2871(uuid);
            }
            if (entry == null && !result.displayName().isBlank()) {
                entry = this.field_22787.method_1562().method_2874(result.displayName());
            }
            if (entry != null) {
                return entry.method_52810();
            }
        }

        if (this.field_22787.field_1687 != null) {
            for (class_742 player : this.field_22787.field_1687.method_18456()) {
                if (player.method_5477().getString().equalsIgnoreCase(result.displayName())) {
                    return player.method_52814();
                }
            }
        }

        return fallbackSkin();
    }

    private static UUID parseUuid(String rawUuid) {
        // Null, blank or malformed text yields null, so a result such as "not-a-uuid" falls back
        // to the name-based lookups.
        if (rawUuid == null || rawUuid.isBlank()) {
            return null;
        }

        try {
            return UUID.fromString(rawUuid);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private class_8685 fallbackSkin() {
        // Prefers a skin derived from the result's UUID, then the local player's UUID, then a
        // fixed UUID.
        UUID uuid = parseUuid(result == null ? "" : result.uuid());
        if (uuid != null) {
            return class_1068.method_4648(uuid);
        }

        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            return class_1068.method_4648(this.field_22787.field_1724.method_5667());
        }

        return class_1068.method_4648(new UUID(0L, 0L));
    }

    private boolean shouldShowDetailsPanel() {
        // Any one of these keeps the details panel open: a submitted lookup, a running load, a
        // result, or a non-blank message.
        return hasSubmittedLookup || loading || result != null || !statusMessage.isBlank();
    }

    /**
     * Pairs a world player with the first list entry of the same name, ignoring case, or null when
     * none matches.
     */
    private record NearbyMatch(class_742 entity, CalviZoService.PlayerRanks playerRanks) {
    }

    /**
     * Holds one pass of vertical positions. backButtonY and fieldY differ by only 4 pixels because
     * the Back button and the field are never visible at the same time.
     */
    private record SearchLayout(
        int controlWidth,
        int controlLeft,
        int backButtonY,
        int fieldY,
        int firstRowY,
        int secondRowY,
        int toggleY,
        int compactBottom
    ) {
    }

    /**
     * With a top of 20 this gives Back at 52, the field at 56, the rows at 84 and 110, the toggle
     * at 138 and a compact bottom at 174.
     */
    private SearchLayout searchLayout() {
        int controlWidth = Math.min(360, this.field_22789 - 40);
        int controlLeft = (this.field_22789 - controlWidth) / 2;
        int top = panelTop();
        int backButtonY = top + 32;
        int fieldY = top + 36;
        int firstRowY = fieldY + 28;
        int secondRowY = firstRowY + 26;
        int toggleY = secondRowY + 28;
        int compactBottom = toggleY + 36;
        return new SearchLayout(controlWidth, controlLeft, backButtonY, fieldY, firstRowY, secondRowY, toggleY, compactBottom);
    }

    private int panelTop() {
        // Scales the top margin with height and clamps it to the range 16 to 28: a height of 360
        // gives 20, 720 gives 28 and 200 gives 16.
        return Math.max(16, Math.min(28, this.field_22790 / 18));
    }
}
