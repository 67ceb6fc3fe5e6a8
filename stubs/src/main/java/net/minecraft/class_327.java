// Stand-in for Minecraft's TextRenderer (intermediary class_327): 6 pixels a character, 9 a line.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return 6 * text.length();
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** Wraps the text at spaces into lines at most width wide (a longer word keeps a line of its own). */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && method_1727(line + " " + word) > width) {
                lines.add(new class_5481(line.toString()));
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty()) {
            lines.add(new class_5481(line.toString()));
        }
        return lines;
    }
}
