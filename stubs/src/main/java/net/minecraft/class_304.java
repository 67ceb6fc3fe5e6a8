// Stand-in for Minecraft's KeyBinding (intermediary class_304): counts presses of its key until
// method_1436 (wasPressed) takes them one by one.
package net.minecraft;

public class class_304 {
    public final String translationKey;
    public final int code;
    private int presses;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    public boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    public void press() {
        presses++;
    }

    /** The key binding category, made from an Identifier. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
