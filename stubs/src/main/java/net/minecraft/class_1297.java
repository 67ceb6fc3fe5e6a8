// Stand-in for Minecraft's Entity (intermediary class_1297): an id, a place on one axis and a custom name.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final double x;
    private class_2561 customName;
    private boolean customNameVisible;

    public class_1297(UUID uuid, double x) {
        this.uuid = uuid;
        this.x = x;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470("Entity");
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    public UUID method_5667() {
        return uuid;
    }

    public double method_5858(class_1297 other) {
        // Only the x axis counts here; Minecraft sums the squares over x, y and z.
        return (x - other.x) * (x - other.x);
    }

    public void method_5665(class_2561 name) {
        customName = name;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5880(boolean visible) {
        customNameVisible = visible;
    }

    public boolean method_5807() {
        return customNameVisible;
    }
}
