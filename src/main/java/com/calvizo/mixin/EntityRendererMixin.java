/*
 * Decorates labels drawn by class_897 with cached rank and verification data through two hooks
 * marked require = 0, so either may match no target without failing. The method_3926 variant that
 * takes a class_1297 swaps its label argument at HEAD using the entity's profile name. The
 * render-state variant reads the state's text fields reflectively, takes the last username-like
 * token from the rendered string and writes the result back. Both paths end in decorateLabel.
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

import net.minecraft.class_1297;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   targets = {"net.minecraft.class_897"}
)
public abstract class EntityRendererMixin {
   // Matches runs of 3 to 16 letters, digits or underscores; a 20-character run gives a
   // 16-character match and then a 4-character one.
   private static final Pattern USERNAME_PATTERN = Pattern.compile("([A-Za-z0-9_]{3,16})");

   @ModifyVariable(method = "method_3926(Lnet/minecraft/class_1297;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IF)V",
      at = @At("HEAD"),
      argsOnly = true,
      ordinal = 0,
      require = 0
   )
   private class_2561 calviZo$decorateLabel1211(class_2561 originalLabel, class_1297 entity) {
      String username = resolveEntityUsername(entity);
      return decorateLabel(username, originalLabel);
   }

   @Inject(method = "method_3926(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
      at = @At("HEAD"),
      require = 0
   )
   private void calviZo$decorateLabel12111(CallbackInfo ci, @Local(argsOnly = true,ordinal = 0) Object state) {
      if (state != null) {
         try {
            // The render state's name fields are accessed reflectively.
            Field displayNameField = findField(state.getClass(), "field_53337");
            Field playerNameField = findField(state.getClass(), "field_53525");
            class_2561 current = readText(state, displayNameField);
            // The display field is preferred; the player-name field is read only when the first is
            // missing or holds no class_2561.
            if (current == null) {
               current = readText(state, playerNameField);
            }

            if (current == null) {
               return;
            }

            String username = extractUsername(current.getString());
            if (username.isBlank()) {
               return;
            }

            // Both fields receive the same result, so after this hook they match even if they held
            // different text before.
            class_2561 decorated = decorateLabel(username, current);
            writeText(state, displayNameField, decorated);
            writeText(state, playerNameField, decorated);
         } catch (ReflectiveOperationException ignored) {
         }

      }
   }

   private static class_2561 decorateLabel(String username, class_2561 originalLabel) {
      if (originalLabel != null && username != null && !username.isBlank()) {
         CalviZoClient.ensureTabCache();
         CalviZoService.PlayerRanks playerRanks = CalviZoClient.calviZo().findCachedPlayer(username).orElse(null);
         VerificationService.Verification verification = CalviZoClient.verificationFor(username);
         // When decorating, the label is rebuilt from the bare username, so other text in the
         // original, such as a "[VIP] " prefix, is not passed to nameTagName.
         return playerRanks != null && playerRanks.hasRanks() || verification != null ? CalviZoClient.nameTagName(playerRanks, class_2561.method_43470(username), verification) : originalLabel;
      } else {
         return originalLabel;
      }
   }

   private static String resolveEntityUsername(class_1297 entity) {
      if (entity == null) {
         return "";
      } else {
         try {
            // getGameProfile is looked up as a public method on the runtime class; an entity
            // without one, or whose call throws, gets a blank name and so keeps its label.
            Method profileMethod = entity.getClass().getMethod("getGameProfile");
            Object profile = profileMethod.invoke(entity);
            if (profile == null) {
               return "";
            } else {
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
         } catch (ReflectiveOperationException e) {
            return "";
         }
      }
   }

   // Returns the last username-like token in the text.
   private static String extractUsername(String renderedText) {
      // Example: "[VIP] Steve_1" matches "VIP" and then "Steve_1", so "Steve_1" is returned; text
      // with no run of three or more allowed characters returns blank.
      if (renderedText != null && !renderedText.isBlank()) {
         String found = "";
         Matcher matcher = USERNAME_PATTERN.matcher(renderedText);

         while(matcher.find()) {
            found = matcher.group(1);
         }

         return found;
      } else {
         return "";
      }
   }

   private static Field findField(Class<?> type, String fieldName) {
      // Walks up the superclass chain so fields declared on a parent of the runtime state class
      // are found; returns null when no class declares the name.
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
         // A null field and a value that is not a class_2561 both read as null, which the caller
         // treats as absent.
         return value instanceof class_2561 text ? text : null;
      }
   }

   private static void writeText(Object target, Field field, class_2561 value) throws IllegalAccessException {
      if (field != null) {
         field.set(target, value);
      }
   }
}
