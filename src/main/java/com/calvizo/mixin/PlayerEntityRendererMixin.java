/*
 * Decorates player name labels for class_1007 in two stages and draws a verification badge beside
 * them. At the TAIL of method_62604, the render state's field_53525 is replaced with rank-styled
 * text and field_53337 is cleared. Later, the first method_73482 call inside method_4213 is
 * redirected so the submitted label is decorated again and a textured badge quad is queued next to
 * it. Decoration and the badge are skipped when CalviZoClient.isOverlayEnabled is false, though
 * the redirected call still submits a label. A shared concurrent set limits logging to one line
 * per name and path.
 */
package com.calvizo.mixin;

import com.calvizo.CalviZoClient;
import com.calvizo.CalviZoService;
import com.calvizo.VerificationService;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_11890;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin
{
    private static final Logger LOGGER = LoggerFactory.getLogger("calvizo/nametag");
    /**
     * Keys are lowercased names, with a "redirect:" prefix on the redirect path, so each name logs
     * once per path; entries are never removed here.
     */
    private static final Set<String> LOGGED_USERS = ConcurrentHashMap.newKeySet();
    private static final Pattern USERNAME_PATTERN = Pattern.compile("([A-Za-z0-9_]{3,16})");

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"), require = 0)
    private void calviZo$decorateRenderedName(class_11890 player, class_10055 state, float tickDelta, CallbackInfo ci)
    {
        if (!CalviZoClient.isOverlayEnabled())
            return;

        if (player == null || state == null)
        {
            return;
        }

        // Runs after the original method has filled the state, so these fields hold its text;
        // field_53525 is preferred over field_53337.
        class_2561 base = firstText(state.field_53525, state.field_53337);
        // The profile name wins, and the last username-like token from the label is used only when
        // the profile gives nothing.
        String username = firstNonBlank(resolvePlayerUsername(player), extractUsername(base));
        decorateState(state, username);
    }

    @Redirect(
            method = "method_4213(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11659;method_73482(Lnet/minecraft/class_4587;Lnet/minecraft/class_243;ILnet/minecraft/class_2561;ZIDLnet/minecraft/class_12075;)V",
                    ordinal = 0,
                    remap = false
            ),
            require = 0,
            remap = false
    )
    private void calviZo$redirectSubmittedPlayerLabel(
            class_11659 queue,
            class_4587 matrices,
            class_243 nameLabelPos,
            int y,
            class_2561 label,
            boolean notSneaking,
            int light,
            double squaredDistanceToCamera,
            class_12075 cameraState
    )
    {
        // The name is parsed from the label text here because this call receives no player object.
        String username = extractUsername(label);
        class_2561 decorated = decorateLabel(label, username);
        // The decorated label is submitted in place of the original with every other argument
        // passed through, and the badge is queued after it.
        queue.method_73482(matrices, nameLabelPos, y, decorated, notSneaking, light, squaredDistanceToCamera, cameraState);
        submitBadge(queue, matrices, nameLabelPos, y, decorated, light, username);
    }

    private static class_2561 decorateLabel(class_2561 label, String username)
    {
        if (!CalviZoClient.isOverlayEnabled())
            return label;

        if (label == null)
        {
            return null;
        }

        if (username == null || username.isBlank())
        {
            return label;
        }

        CalviZoClient.ensureTabCache();
        CalviZoService.PlayerRanks playerRanks = CalviZoClient.calviZo().findCachedPlayer(username).orElse(null);
        VerificationService.Verification verification = CalviZoClient.verificationFor(username);
        // The label is returned unchanged only when there are no ranks and no verification; a
        // verified player without ranks gets a bare-name label.
        if (playerRanks == null || !playerRanks.hasRanks())
        {
            if (verification == null)
            {
                return label;
            }
        }

        // Verification is not folded into this text; it is shown as the separate badge from
        // submitBadge.
        class_2561 decorated = playerRanks != null && playerRanks.hasRanks()
                ? CalviZoClient.nameTagText(playerRanks, class_2561.method_43470(username))
                : class_2561.method_43470(username);
        if (LOGGED_USERS.add(("redirect:" + username).toLowerCase()))
        {
            LOGGER.info("Decorated nametag for {}", username);
        }
        return decorated;
    }

    private static void decorateState(class_10055 state, String username)
    {
        if (!CalviZoClient.isOverlayEnabled())
            return;

        if (username == null || username.isBlank())
        {
            return;
        }

        CalviZoClient.ensureTabCache();
        CalviZoService.PlayerRanks playerRanks = CalviZoClient.calviZo().findCachedPlayer(username).orElse(null);
        VerificationService.Verification verification = CalviZoClient.verificationFor(username);
        if (playerRanks == null || !playerRanks.hasRanks())
        {
            if (verification == null)
            {
                return;
            }
        }

        class_2561 decorated = playerRanks != null && playerRanks.hasRanks()
                ? CalviZoClient.nameTagText(playerRanks, class_2561.method_43470(username))
                : class_2561.method_43470(username);
        // Clearing field_53337 leaves the decorated field_53525 as the state's only name text.
        state.field_53525 = decorated;
        state.field_53337 = null;
        if (LOGGED_USERS.add(username.toLowerCase()))
        {
            LOGGER.info("Decorated nametag for {}", username);
        }
    }

    private static void submitBadge(
            class_11659 queue,
            class_4587 matrices,
            class_243 nameLabelPos,
            int y,
            class_2561 decorated,
            int light,
            String username
    )
    {
        if (!CalviZoClient.isOverlayEnabled())
            return;

        if (username == null || username.isBlank())
        {
            return;
        }

        VerificationService.Verification verification = CalviZoClient.verificationFor(username);
        // Both the verification and its texture must be non-null; a verification that maps to no
        // texture draws nothing.
        class_2960 texture = CalviZoClient.verificationTexture(verification);
        if (verification == null || texture == null)
        {
            return;
        }

        class_310 client = class_310.method_1551();
        // The client and its field_1772 are checked first because the label width comes from
        // field_1772.method_27525.
        if (client == null || client.field_1772 == null)
        {
            return;
        }

        // Place the badge just right of the centered label, vertically centered on the text line.
        int textWidth = client.field_1772.method_27525(decorated);
        // Example: label width 40, badge size 8 and y = 0 give left 22, top 0.5, right 30 and
        // bottom 8.5.
        int badgeSize = CalviZoClient.verificationBadgeSize(verification);
        float left = textWidth / 2.0F + 2.0F;
        float top = y + (9.0F - badgeSize) / 2.0F;
        float right = left + badgeSize;
        float bottom = top + badgeSize;

        // The quad is submitted with a render type built from the texture by
        // class_12249.method_76000 and is drawn later by the lambda, which captures the computed
        // corners and light.
        queue.method_73483(
                matrices,
                class_12249.method_76000(texture),
                (entry, vertexConsumer) -> drawBadgeQuad(entry, vertexConsumer, left, top, right, bottom, light)
        );
    }

    private static void drawBadgeQuad(
            class_4587.class_4665 entry,
            class_4588 vertexConsumer,
            float left,
            float top,
            float right,
            float bottom,
            int light
    )
    {
        // Color -1 has every bit set. The vertices run left-top, left-bottom, right-bottom,
        // right-top with texture coordinates (0,0), (0,1), (1,1), (1,0), so the whole texture maps
        // once onto the rectangle. Each vertex also takes the overlay constant, the light and the
        // vector (0, 1, 0).
        int overlay = class_4608.field_21444;
        int color = -1;
        vertexConsumer.method_56824(entry, left, top, 0.0F).method_39415(color).method_22913(0.0F, 0.0F).method_22922(overlay).method_60803(light).method_60831(entry, 0.0F, 1.0F, 0.0F);
        vertexConsumer.method_56824(entry, left, bottom, 0.0F).method_39415(color).method_22913(0.0F, 1.0F).method_22922(overlay).method_60803(light).method_60831(entry, 0.0F, 1.0F, 0.0F);
        vertexConsumer.method_56824(entry, right, bottom, 0.0F).method_39415(color).method_22913(1.0F, 1.0F).method_22922(overlay).method_60803(light).method_60831(entry, 0.0F, 1.0F, 0.0F);
        vertexConsumer.method_56824(entry, right, top, 0.0F).method_39415(color).method_22913(1.0F, 0.0F).method_22922(overlay).method_60803(light).method_60831(entry, 0.0F, 1.0F, 0.0F);
    }

    private static String resolvePlayerUsername(Object player)
    {
        if (player == null)
        {
            return "";
        }

        try
        {
            // getGameProfile is found reflectively on the runtime class; if it is absent or
            // throws, the caller falls back to parsing the label.
            Method getGameProfile = player.getClass().getMethod("getGameProfile");
            Object profile = getGameProfile.invoke(player);
            return resolveProfileName(profile);
        }
        catch (ReflectiveOperationException ignored)
        {
            return "";
        }
    }

    private static String resolveProfileName(Object profile)
    {
        if (profile == null)
        {
            return "";
        }

        // getName is tried before name, and the first String result is returned.
        for (String methodName : new String[]{"getName", "name"})
        {
            try
            {
                Method method = profile.getClass().getMethod(methodName);
                Object value = method.invoke(profile);
                if (value instanceof String stringValue)
                {
                    return stringValue;
                }
            }
            catch (ReflectiveOperationException ignored)
            {
            }
        }

        return "";
    }

    private static class_2561 firstText(class_2561 first, class_2561 second)
    {
        return first != null ? first : second;
    }

    // Returns the last username-like token in the text.
    private static String extractUsername(class_2561 text)
    {
        // Null text yields blank, which makes the callers skip decoration.
        if (text == null)
        {
            return "";
        }

        String rendered = text.getString();
        String found = "";
        Matcher matcher = USERNAME_PATTERN.matcher(rendered);
        while (matcher.find())
        {
            found = matcher.group(1);
        }
        return found;
    }

    private static String firstNonBlank(String first, String second)
    {
        // Blank counts as missing, so a profile name made only of spaces falls through to the
        // parsed token; if both are missing the result is blank.
        if (first != null && !first.isBlank())
        {
            return first;
        }

        if (second != null && !second.isBlank())
        {
            return second;
        }

        return "";
    }
}
