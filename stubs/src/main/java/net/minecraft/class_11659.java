// Stand-in for Minecraft's OrderedRenderCommandQueue (intermediary class_11659): prints each label
// submitted, and each custom draw as its texture and corners.
package net.minecraft;

public class class_11659 {
    public void method_73482(class_4587 matrices, class_243 pos, int y, class_2561 label, boolean notSneaking, int light, double squaredDistanceToCamera, class_12075 cameraState) {
        class_310.method_1551().print("label " + label.getString());
    }

    public void method_73483(class_4587 matrices, class_1921 layer, class_11661 custom) {
        class_4588 vertices = new class_4588();
        custom.render(matrices.method_23760(), vertices);
        class_310.method_1551().print("quad " + layer.texture() + vertices);
    }

    public interface class_11661 {
        void render(class_4587.class_4665 entry, class_4588 vertexConsumer);
    }
}
