/* Stand-in for the game (Minecraft client): records the text and fills a screen draws. */
package net.minecraft.client.gui;

import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    private final Pose pose = new Pose();

    public Pose pose() { return pose; }
    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(new Text(text, x, y, color)); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, text.text(), x, y, color, shadow); }
    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    /** A stack of scale factors. */
    public static class Pose {
        private final List<Float> scales = new ArrayList<>(List.of(1.0F));

        public void pushMatrix() { scales.add(scales.get(scales.size() - 1)); }
        public void popMatrix() { scales.remove(scales.size() - 1); }
        public void scale(float x, float y) { scales.set(scales.size() - 1, scales.get(scales.size() - 1) * x); }
        public float scale() { return scales.get(scales.size() - 1); }
    }
}
