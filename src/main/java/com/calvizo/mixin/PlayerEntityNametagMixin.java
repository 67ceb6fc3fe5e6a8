/*
 * Decorates player labels for class_1007 through two optional hooks on method_4213. One replaces
 * the class_2561 label argument at HEAD using the class_742's profile name; the other edits a
 * render state's text fields in place. Both call decorate, which looks up cached ranks and
 * verification for the name and returns either a fresh label from nameTagName or the fallback it
 * was given.
 */
package com.calvizo.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.calvizo.CalviZoClient;
import com.calvizo.CalviZoService;
import com.calvizo.VerificationService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   targets = {"net.minecraft.class_1007"}
)
public abstract class PlayerEntityNametagMixin {
   private static final Pattern USERNAME_PATTERN = Pattern.compile("([A-Za-z0-9_]{3,16})");

   @ModifyVariable(method = "method_4213(Lnet/minecraft/class_742;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IF)V",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0,
      require = 0
   )
   private class_2561 calviZo$decorateLabel1211(class_2561 originalText, class_742 player) {
      // Here the name comes from the profile rather than from the label text, so a label that does
      // not contain the name can still be decorated when the cache has an entry.
      return decorate(resolveProfileName(player.method_7334()), originalText);
   }

   @Inject(method = "method_4213(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
      at = @At("HEAD"),
      require = 0
   )
   private void calviZo$decorateLabel12111(CallbackInfo ci, @Local(argsOnly = true,ordinal = 0) Object state) {
      if (state != null) {
         try {
            // The render state's name fields are accessed reflectively.
            Field playerNameField = findField(state.getClass(), "field_53525");
            Field displayNameField = findField(state.getClass(), "field_53337");
            // Reads the player-name field first and falls back to the display field, the reverse
            // of the order used by the class_897 hook.
            class_2561 base = readText(state, playerNameField);
            if (base == null) {
               base = readText(state, displayNameField);
            }

            if (base == null) {
               return;
            }

            // The name is parsed from the rendered string: "Alex [AFK]" gives "AFK" as the last
            // matching token, so that is the name looked up.
            String username = extractUsername(base.getString());
            if (username.isBlank()) {
               return;
            }

            // The original label is the fallback, so a player with no ranks or verification keeps
            // it whole in both fields.
            class_2561 decorated = decorate(username, base);
            writeText(state, playerNameField, decorated);
            writeText(state, displayNameField, decorated);
         } catch (ReflectiveOperationException ignored) {
         }

      }
   }

   private static class_2561 decorate(String username, class_2561 fallback) {
      if (username != null && !username.isBlank()) {
         CalviZoClient.ensureTabCache();
         CalviZoService.PlayerRanks playerRanks = CalviZoClient.calviZo().findCachedPlayer(username).orElse(null);
         VerificationService.Verification verification = CalviZoClient.verificationFor(username);
         // Non-empty ranks or any verification select nameTagName on new text built from the bare
         // username; otherwise the fallback is returned unchanged.
         return playerRanks != null && playerRanks.hasRanks() || verification != null ? CalviZoClient.nameTagName(playerRanks, class_2561.method_43470(username), verification) : fallback;
      } else {
         return fallback;
      }
   }

   // Returns the last username-like token in the text.
   private static String extractUsername(String text) {
      // Null or blank text returns blank without running the pattern.
      if (text != null && !text.isBlank()) {
         String found = "";
         Matcher matcher = USERNAME_PATTERN.matcher(text);

         while(matcher.find()) {
            found = matcher.group(1);
         }

         return found;
      } else {
         return "";
      }
   }

   private static String resolveProfileName(Object profile) {
      if (profile == null) {
         return "";
      } else {
         // getName is tried before name; the first that exists and returns a String wins, and
         // failures or non-String results move on to the next.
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

   private static Field findField(Class<?> type, String fieldName) {
      // Searches the runtime class and then each superclass, making the found field accessible
      // before returning it.
      for(Class<?> current = type; current != null; current = current.getSuperclass()) {
         try {
            Field field = current.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException ignored) {
         }
      }

      return null;
   }

   private static class_2561 readText(Object target, Field field) throws IllegalAccessException {
      if (field == null) {
         return null;
      } else {
         Object value = field.get(target);
         // Values of any other type read as null, so the caller falls back to the other field or
         // stops.
         return value instanceof class_2561 text ? text : null;
      }
   }

   private static void writeText(Object target, Field field, class_2561 value) throws IllegalAccessException {
      if (field != null) {
         field.set(target, value);
      }
   }
}
