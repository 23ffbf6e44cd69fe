/* Stand-in for the game (Minecraft client): a rectangle on screen with a label that can be clicked. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public boolean isMouseOver(double mouseX, double mouseY) { return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height; }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button clicks here, with no visibility check or click sound, unlike the game's
        // widgets.
        if (!active || !isMouseOver(event.x(), event.y())) return false;
        onClick(event);
        return true;
    }

    protected void onClick(MouseButtonEvent event) {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}
