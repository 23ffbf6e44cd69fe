/* Stand-in for the game (Minecraft client): a text field with a length limit and a hint. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Takes no typed input and keeps no cursor, unlike the game's field; only setValue and
 * setMaxLength change its text.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) { this.maxLength = maxLength; if (value.length() > maxLength) value = value.substring(0, maxLength); }
    public void setValue(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    public String getValue() { return value; }
    public void setHint(Component hint) { this.hint = hint; }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        boolean empty = value.isEmpty() && hint != null;
        graphics.text(font, empty ? hint.getString() : value, x + 4, y + (height - 8) / 2, empty ? 0xFF707070 : 0xFFE0E0E0, true);
    }
}
