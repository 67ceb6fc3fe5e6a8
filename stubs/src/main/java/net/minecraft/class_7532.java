// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): draws the skin's face.
package net.minecraft;

public final class class_7532 {
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        context.method_25290(class_10799.field_56883, skin.texture(), x, y, 8.0F, 8.0F, size, size, 64, 64);
    }
}
