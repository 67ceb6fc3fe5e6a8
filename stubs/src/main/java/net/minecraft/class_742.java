// Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742). As in the game, a
// player's name and display name are its profile name; a custom name changes neither.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_11890 {
    private final GameProfile profile;

    public class_742(GameProfile profile, double x) {
        super(profile.id(), x);
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_8685 method_52814() {
        return class_8685.of(profile);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }

    @Override
    public class_2561 method_5476() {
        return method_5477();
    }
}
