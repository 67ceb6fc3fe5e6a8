// Stand-in for Minecraft's ButtonWidget (intermediary class_4185), printed as [label].
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 action;

    private class_4185(class_2561 message, class_4241 action) {
        super(message);
        this.action = action;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 action) {
        return new class_7840(message, action);
    }

    /** Presses the button, as a click on it does. */
    public void method_25306() {
        action.onPress(this);
    }

    @Override
    public void render(class_332 context) {
        class_310.method_1551().print("[" + message.getString() + "]");
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public record class_7840(class_2561 message, class_4241 action) {
        public class_7840 method_46434(int x, int y, int width, int height) {
            // Position and size are ignored here; Minecraft's builder keeps them for the button.
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, action);
        }
    }
}
