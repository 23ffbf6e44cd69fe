/* Stand-in for the game (Minecraft client): a fixed-width font, 6 px a character, wrapping at spaces. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A word wider than maxWidth stays whole here; the game breaks it across lines.
            if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
