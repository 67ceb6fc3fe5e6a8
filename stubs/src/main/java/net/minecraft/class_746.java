// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(GameProfile profile) {
        super(profile, 0);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        class_310.method_1551().print((overlay ? "action bar: " : "chat: ") + message.getString());
    }
}
