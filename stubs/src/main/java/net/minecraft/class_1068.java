// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068).
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    public static class_8685 method_4648(UUID id) {
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));
    }
}
