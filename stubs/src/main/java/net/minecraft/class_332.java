// Stand-in for Minecraft's DrawContext (intermediary class_332): prints each text and texture it is
// asked to draw; fills print nothing.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_332 {
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        class_310.method_1551().print(text.getString());
    }

    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        class_310.method_1551().print(text.text());
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        class_310.method_1551().print(text.getString());
    }

    /**
     * Only the texture is printed; the pipeline, region and sizes are ignored.
     */
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        class_310.method_1551().print("texture " + texture);
    }
}
