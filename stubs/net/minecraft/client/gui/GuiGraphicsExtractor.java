/* Stand-in for the game (Minecraft client): records the text a screen draws, at its position on screen; fills draw nothing. */
package net.minecraft.client.gui;

import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();
    private final Pose pose = new Pose();

    public Pose pose() { return pose; }
    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(new Text(text, Math.round(x * pose.scale()), Math.round(y * pose.scale()))); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, text.text(), x, y, color, shadow); }
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    /** A stack of scale factors. */
    public static class Pose {
        private final List<Float> scales = new ArrayList<>(List.of(1.0F));

        public void pushMatrix() { scales.add(scales.get(scales.size() - 1)); }
        public void popMatrix() { scales.remove(scales.size() - 1); }
        public void scale(float x, float y) { scales.set(scales.size() - 1, scales.get(scales.size() - 1) * x); }
        public float scale() { return scales.get(scales.size() - 1); }
    }
}
