// Stand-in for Minecraft's EntityRenderer (intermediary class_897): submits an entity's label.
package net.minecraft;

public class class_897 {
    public void method_3926(class_10017 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        queue.method_73482(matrices, new class_243(0, 0, 0), 0, state.field_53337, true, 15728880, 0.0, cameraState);
    }
}
