/*
 * The protection screen's button. A selected one, such as the open tab, is drawn highlighted.
 */
package com.mitavex.protectionstones.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The only state added to Button is the selected flag, which changes drawing only; a press still
 * goes to the OnPress handler passed in.
 */
public class PSButton extends Button {
    private boolean selected;

    public PSButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    /**
     * This returns the same button, so the flag can be set in the expression that builds it, and
     * set again later when the selection moves.
     */
    public PSButton selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The fill is drawn first so the button covers it and only a one-pixel frame shows. For
        // example, a 100x20 button at (10,10) fills from (9,9) to (111,31).
        if (selected) graphics.fill(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY() + height + 1, 0xFF2E7FB8);
        super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
