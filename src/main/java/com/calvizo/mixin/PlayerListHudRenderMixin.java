/*
 * Hooks into method_1919 of class_355 so that a verification badge is drawn right after a tab
 * label. The first wrapper records the class_640 entry passed to method_1918. The next
 * method_27535 draw call then uses that entry to place the badge, and clears the field afterwards.
 * There are two draw wrappers, one for an int-returning variant and one for a void variant, and
 * each has require = 0, so neither is mandatory. A badge appears only when the overlay is enabled,
 * a username resolves and CalviZoClient returns a verification for it.
 */
package com.calvizo.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.calvizo.CalviZoClient;
import com.calvizo.VerificationService;

import java.lang.reflect.Method;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_355.class)
public abstract class PlayerListHudRenderMixin {
    /**
     * Set by the method_1918 wrapper and cleared by whichever draw wrapper runs next; if a draw
     * happens with no captured entry, it stays null and no badge is drawn.
     */
    @Unique
    private class_640 calvizo$tabListEntry;

    @WrapOperation(
            method = "method_1919(Lnet/minecraft/class_332;ILnet/minecraft/class_269;Lnet/minecraft/class_266;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_355;method_1918(Lnet/minecraft/class_640;)Lnet/minecraft/class_2561;"
            )
    )
    private class_2561 calvizo$captureTabEntry(class_355 hud, class_640 entry, Operation<class_2561> original) {
        // Recorded before delegating so the following draw call can find which entry its text
        // belongs to.
        this.calvizo$tabListEntry = entry;
        return original.call(hud, entry);
    }

    @WrapOperation(
            method = "method_1919(Lnet/minecraft/class_332;ILnet/minecraft/class_269;Lnet/minecraft/class_266;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)I"
            ),
            require = 0
    )
    private int calvizo$afterDrawTabNameInt(
            class_332 context,
            class_327 textRenderer,
            class_2561 text,
            int x,
            int y,
            int color,
            Operation<Integer> original
    ) {
        // The returned int is used as the label width, so the badge starts right after the drawn
        // text.
        int width = original.call(context, textRenderer, text, x, y, color);
        drawVerificationBadge(context, x, y, width, this.calvizo$tabListEntry);
        // Clearing keeps a later, unrelated draw from reusing this entry.
        this.calvizo$tabListEntry = null;
        return width;
    }

    @WrapOperation(
            method = "method_1919(Lnet/minecraft/class_332;ILnet/minecraft/class_269;Lnet/minecraft/class_266;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V"
            ),
            require = 0
    )
    private void calvizo$afterDrawTabNameVoid(
            class_332 context,
            class_327 textRenderer,
            class_2561 text,
            int x,
            int y,
            int color,
            Operation<Void> original
    ) {
        original.call(context, textRenderer, text, x, y, color);

        // This variant returns no width, so the same text is measured with method_27525 instead.
        int labelWidth = textRenderer.method_27525(text);
        drawVerificationBadge(context, x, y, labelWidth, this.calvizo$tabListEntry);
        this.calvizo$tabListEntry = null;
    }

    private void drawVerificationBadge(class_332 context, int x, int y, int labelWidth, class_640 entry) {
        if (!CalviZoClient.isOverlayEnabled()) {
            return;
        }

        if (context == null || entry == null) {
            return;
        }

        // Blank or empty results, including those from a null profile, end here without drawing.
        String username = resolveProfileName(entry.method_2966());
        if (username == null || username.isBlank()) {
            return;
        }

        VerificationService.Verification verification = CalviZoClient.verificationFor(username);
        if (verification == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1772 == null) {
            return;
        }

        // For example, a label at x = 10 that is 40 wide puts the icon at 52, leaving a two-pixel
        // gap.
        int iconX = x + labelWidth + 2;
        int iconSize = CalviZoClient.verificationBadgeSize(verification);
        // Centers the icon in a 9-pixel span: size 7 gives y + 1, while size 10 gives floorDiv(-1,
        // 2) = -1, which raises the icon one pixel.
        int iconY = y + Math.floorDiv(9 - iconSize, 2);

        CalviZoClient.drawTabVerificationIcon(context, iconX, iconY, verification);
    }

    // The profile's name accessor differs between versions, so it is looked up by name.
    private static String resolveProfileName(Object profile) {
        if (profile == null) {
            return "";
        }

        // Names are tried in order and the first String result wins; a missing or failing method
        // throws ReflectiveOperationException, which is swallowed so the next name is tried.
        for (String methodName : new String[]{"getName", "name", "getUsername"}) {
            try {
                Method method = profile.getClass().getMethod(methodName);
                Object value = method.invoke(profile);
                if (value instanceof String stringValue) {
                    return stringValue;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }

        // The empty string means that no accessor matched, and the caller skips the badge.
        return "";
    }
}
