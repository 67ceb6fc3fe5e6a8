// Stand-in for Minecraft's Text (intermediary class_2561): plain text, equal by content.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String value) {
        return new class_5250(value);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    class_5250 method_27661();

    String getString();
}
