// Stand-in for Minecraft's ClickableWidget (intermediary class_339).
package net.minecraft;

public abstract class class_339 {
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    protected class_2561 message;

    protected class_339(class_2561 message) {
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    /** Prints the widget as the screen shows it. */
    public abstract void render(class_332 context);
}
