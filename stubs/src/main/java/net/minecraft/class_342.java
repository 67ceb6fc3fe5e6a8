// Stand-in for Minecraft's TextFieldWidget (intermediary class_342), printed as {text}, or
// {placeholder} when empty. It takes typing and backspace while visible and editable.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 placeholder = class_2561.method_43473();

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(message);
    }

    public void method_1880(int maxLength) {
        // Unlike Minecraft, text already longer than the new limit is not cut.
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public boolean method_25400(class_11905 input) {
        if (!editable || !field_22764) {
            return false;
        }
        // Appends at the end without focus; Minecraft inserts at the cursor of a focused field.
        method_1852(text + Character.toString(input.codepoint()));
        return true;
    }

    public boolean method_25404(class_11908 input) {
        if (!editable || !field_22764 || input.method_74228() != 259 || text.isEmpty()) {
            return false;
        }
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public void render(class_332 context) {
        class_310.method_1551().print("{" + (text.isEmpty() ? placeholder.getString() : text) + "}");
    }
}
