// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): keeps the corners it is given.
package net.minecraft;

public class class_4588 {
    private final StringBuilder corners = new StringBuilder();

    public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        // Only x and y are recorded; z, the entry's transform and all later attributes are
        // dropped.
        corners.append(" (").append(x).append(", ").append(y).append(')');
        return this;
    }

    public class_4588 method_39415(int color) {
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_22922(int overlay) {
        return this;
    }

    public class_4588 method_60803(int light) {
        return this;
    }

    public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return this;
    }

    @Override
    public String toString() {
        return corners.toString();
    }
}
