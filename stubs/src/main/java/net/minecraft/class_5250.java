// Stand-in for Minecraft's MutableText (intermediary class_5250): appended texts join its string;
// formatting is not kept, since nothing here draws colours.
package net.minecraft;

import java.util.function.UnaryOperator;

public final class class_5250 implements class_2561 {
    private final StringBuilder content;
    private class_2583 style = new class_2583();

    class_5250(String value) {
        this.content = new StringBuilder(value);
    }

    public class_5250 method_10852(class_2561 sibling) {
        content.append(sibling.getString());
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        style = styler.apply(style);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        // The copy gets a fresh empty style, where Minecraft's copy keeps the style.
        return new class_5250(getString());
    }

    @Override
    public String getString() {
        return content.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Texts are equal here by their string alone; Minecraft also compares style and siblings.
        return other instanceof class_2561 text && getString().equals(text.getString());
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
