/*
 * Rewrites the text returned by class_1297's method_5476 and method_5477 when the entity is a
 * class_742 whose profile name has cached ranks or a cached verification. Both injections run at
 * RETURN and share applyDecoratedName. It reads the name reflectively, calls
 * CalviZoClient.ensureTabCache before the two cache lookups, and replaces the return value through
 * the cancellable callback. Any other entity keeps its original text.
 */
package com.calvizo.mixin;

import com.calvizo.CalviZoClient;
import com.calvizo.CalviZoService;
import com.calvizo.VerificationService;

import java.lang.reflect.Method;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityMixin {
   @Inject(method = "method_5476()Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true)
   private void calviZo$injectBadgeIntoNameTag(CallbackInfoReturnable<class_2561> cir) {
      this.applyDecoratedName(cir);
   }

   @Inject(method = "method_5477()Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true)
   private void calviZo$injectBadgeIntoName(CallbackInfoReturnable<class_2561> cir) {
      this.applyDecoratedName(cir);
   }

   private void applyDecoratedName(CallbackInfoReturnable<class_2561> cir) {
      class_1297 self = (class_1297)(Object)this;
      if (!(self instanceof class_742 player)) {
         return;
      }
      CalviZoClient.ensureTabCache();
      String username = resolveProfileName(player.method_7334());
      if (username != null && !username.isBlank()) {
         CalviZoService.PlayerRanks playerRanks = CalviZoClient.calviZo().findCachedPlayer(username).orElse(null);
         VerificationService.Verification verification = CalviZoClient.verifications().findCachedVerification(username).orElse(null);
         // Decorates when the cached ranks are non-empty or when any verification is cached; the
         // original return value is handed to nameTagName so it can build on it.
         if (playerRanks != null && playerRanks.hasRanks() || verification != null) {
            cir.setReturnValue(CalviZoClient.nameTagName(playerRanks, cir.getReturnValue(), verification));
         }
      }
   }

   // Reads the profile name reflectively, trying both accessor styles.
   private static String resolveProfileName(Object profile) {
      if (profile == null) {
         return "";
      } else {
         // A name method that is absent, throws, or returns a non-String falls through to the next
         // one; if neither gives a String the result is blank and no cache lookup happens.
         for (String methodName : new String[]{"getName", "name"}) {
            try {
               Method method = profile.getClass().getMethod(methodName);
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
}
