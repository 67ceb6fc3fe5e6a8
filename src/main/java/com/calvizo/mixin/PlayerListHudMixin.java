/*
 * Adds rank styling to tab-list names by replacing the return value of class_355's method_1918 for
 * an entry whose profile name has a non-empty cached rank set. The name is read reflectively from
 * the entry's method_2966 result. The original text is handed to CalviZoClient.tabName with a null
 * third argument, so verification plays no part here.
 */
package com.calvizo.mixin;

import com.calvizo.CalviZoClient;
import com.calvizo.CalviZoService;

import java.lang.reflect.Method;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public abstract class PlayerListHudMixin
{
    @Inject(method = "method_1918(Lnet/minecraft/class_640;)Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true)
    private void calviZo$injectRankIntoTab(class_640 entry, CallbackInfoReturnable<class_2561> cir)
    {
        if (!CalviZoClient.isOverlayEnabled())
            return;

        if (entry == null)
        {
            return;
        }

        // A missing profile or name accessor gives a blank name, and the entry keeps its original
        // text.
        String username = resolveProfileName(entry.method_2966());
        if (username == null || username.isBlank())
        {
            return;
        }

        CalviZoService.PlayerRanks playerRanks = CalviZoClient.calviZo().findCachedPlayer(username).orElse(null);
        // Unlike the nametag paths, ensureTabCache is not called before this lookup, and a player
        // with only a verification is left alone.
        if (playerRanks != null && playerRanks.hasRanks())
        {
            cir.setReturnValue(CalviZoClient.tabName(playerRanks, cir.getReturnValue(), null));
        }
    }

    private static String resolveProfileName(Object profile)
    {
        if (profile == null)
        {
            return "";
        }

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
}
