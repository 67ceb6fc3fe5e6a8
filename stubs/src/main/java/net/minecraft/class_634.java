// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the server's player list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_634 {
    public final List<class_640> entries = new ArrayList<>();

    public class_640 method_2871(UUID id) {
        return entries.stream().filter(entry -> entry.method_2966().id().equals(id)).findFirst().orElse(null);
    }

    public class_640 method_2874(String name) {
        return entries.stream().filter(entry -> entry.method_2966().name().equals(name)).findFirst().orElse(null);
    }
}
