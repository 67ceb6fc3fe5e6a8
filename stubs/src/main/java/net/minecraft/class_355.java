// Stand-in for Minecraft's PlayerListHud (intermediary class_355): the tab list draws each entry's
// name, asked of method_1918, with method_27535.
package net.minecraft;

public class class_355 {
    private final class_310 client;

    public class_355(class_310 client) {
        this.client = client;
    }

    public class_2561 method_1918(class_640 entry) {
        return class_2561.method_43470(entry.method_2966().name());
    }

    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {
        int y = 10;
        for (class_640 entry : client.method_1562().entries) {
            context.method_27535(client.field_1772, this.method_1918(entry), 10, y, -1);
            y += 9;
        }
    }
}
