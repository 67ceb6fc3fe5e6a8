// Stand-in for Minecraft's Screen (intermediary class_437): set up by the client's setScreen, then
// draws its visible widgets; escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /**
     * Focus is not tracked in this stub, so this does nothing.
     */
    protected void method_48265(class_339 element) {
    }

    public boolean method_25400(class_11905 input) {
        return false;
    }

    public boolean method_25404(class_11908 input) {
        if (input.method_74228() != 256) {
            return false;
        }
        // Escape clears the screen directly; Minecraft calls the screen's close, which a subclass
        // can override.
        field_22787.method_1507(null);
        return true;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            if (child.field_22764) {
                child.render(context);
            }
        }
    }
}
