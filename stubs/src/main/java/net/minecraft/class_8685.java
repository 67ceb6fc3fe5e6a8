// Stand-in for Minecraft's SkinTextures (intermediary class_8685): a skin's texture.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8685(class_2960 texture) {
    static class_8685 of(GameProfile profile) {
        return new class_8685(class_2960.method_60655("minecraft", "skins/" + profile.name().toLowerCase()));
    }
}
