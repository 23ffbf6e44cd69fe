/* Stand-in for the game (Minecraft client): a button that runs its action when pressed. */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() { onPress.onPress(this); }

    @Override
    protected void onClick(MouseButtonEvent event) { onPress(); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF3F3F3F);
        // The label starts 4 px from the left edge, where the game centres it in the button.
        graphics.text(Minecraft.getInstance().font, getMessage().getString(), x + 4, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }
}
