// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007): fills a player's render
// state, then submits its name tag label.
package net.minecraft;

public class class_1007 extends class_897 {
    public void method_62604(class_11890 player, class_10055 state, float tickDelta) {
        state.field_53337 = player.method_5476();
        state.field_53525 = player.method_5477();
    }

    public void method_4213(class_10055 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        class_2561 label = state.field_53525 != null ? state.field_53525 : state.field_53337;
        queue.method_73482(matrices, new class_243(0, 2, 0), 0, label, true, 15728880, 0.0, cameraState);
    }
}
