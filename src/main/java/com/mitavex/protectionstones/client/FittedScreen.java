/*
 * Picks one scale in init from the GUI-scaled window size and the subclass's panel size, then sets
 * the inherited width and height to the window size divided by that scale. The public render and
 * input methods are final. They push a scale transform or divide positions by the scale, then call
 * the protected *Scaled hooks, so subclasses override those hooks and initScaled instead. Because
 * init sets the scale, it is recomputed only when the screen is initialised again.
 */
package com.mitavex.protectionstones.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Base class for panel-style screens that must always fit the GUI-scaled
 * window.
 *
 * The scale is picked once in {@link #init()}, so every frame renders
 * identically. All rendering, input, and the cursor are translated through
 * that single scale, so a screen subclass works purely in unscaled
 * coordinates against the virtual `width`/`height` it inherits here.
 */
public abstract class FittedScreen extends Screen {
    /**
     * Stays at 1 until the first init; every coordinate conversion below reads it.
     */
    private float fitScale = 1.0F;

    protected FittedScreen(Component title) {
        super(title);
    }

    /** Unscaled panel size the fit computation should guarantee. */
    protected abstract int panelWidth();

    protected abstract int panelHeight();

    protected final float fitScale() {
        return fitScale;
    }

    /** Converts a virtual (unscaled) x or y to real screen pixels. */
    protected final int realCoord(double virtual) {
        // At scale 1.25, a virtual coordinate of 100 becomes 125 real pixels.
        return (int) Math.round(virtual * fitScale);
    }

    @Override
    protected final void init() {
        final int realWidth = minecraft.getWindow().getGuiScaledWidth();
        final int realHeight = minecraft.getWindow().getGuiScaledHeight();
        fitScale = fit(realWidth, realHeight, panelWidth(), panelHeight());
        // Virtual coordinate space: widgets placed through the superclass
        // add/addRenderableWidget are laid out in these units and the
        // translation below maps them onto the real screen.
        width = (int) Math.ceil(realWidth / fitScale);
        height = (int) Math.ceil(realHeight / fitScale);
        // initScaled runs only after width and height are virtual, so layouts built there use
        // virtual units.
        initScaled();
    }

    /** Builds (or rebuilds) widgets in the virtual coordinate space. */
    protected void initScaled() {
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The push and pop keep the scale from leaking into anything rendered after this screen.
        graphics.pose().pushMatrix();
        graphics.pose().scale(fitScale, fitScale);
        extractScaled(graphics, virtual(mouseX), virtual(mouseY), partialTick);
        graphics.pose().popMatrix();
    }

    protected void extractScaled(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public final boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return mouseClickedScaled(virtual(event), doubleClick);
    }

    protected boolean mouseClickedScaled(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public final boolean mouseReleased(MouseButtonEvent event) {
        return mouseReleasedScaled(virtual(event));
    }

    protected boolean mouseReleasedScaled(MouseButtonEvent event) {
        return super.mouseReleased(event);
    }

    @Override
    public final boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drag deltas are scaled as well, so a drag moves the same distance in virtual units as
        // the cursor does.
        return mouseDraggedScaled(virtual(event), dragX / fitScale, dragY / fitScale);
    }

    protected boolean mouseDraggedScaled(MouseButtonEvent event, double dragX, double dragY) {
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public final boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the cursor position is converted; scroll amounts are wheel steps, not positions,
        // and pass through unchanged.
        return mouseScrolledScaled(mouseX / fitScale, mouseY / fitScale, scrollX, scrollY);
    }

    protected boolean mouseScrolledScaled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public final void mouseMoved(double mouseX, double mouseY) {
        // There is no hook for mouse movement; the converted position goes straight to the
        // superclass.
        super.mouseMoved(mouseX / fitScale, mouseY / fitScale);
    }

    /**
     * Largest supported scale that keeps the panel inside roughly 85% of
     * the usable screen area, capped at 3x and floored at 0.35x.
     */
    static float fit(int screenWidth, int screenHeight, int panelWidth, int panelHeight) {
        // Returns 1 for any non-positive size, which also avoids dividing by zero below.
        if (panelWidth <= 0 || panelHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) return 1.0F;
        // Example: a 427x240 screen with a 200x150 panel gives min(1.81, 1.36) = 1.36 here.
        // Containment allows up to 1.55, so 1.36 stays, and the snap step turns it into
        // floor(10.88)/8 = 1.25.
        float scale = Math.min(
                screenWidth * 0.85F / panelWidth,
                screenHeight * 0.85F / panelHeight
        );
        // Containment: never let the scaled panel exceed the real screen
        // minus a small margin, whatever the 85% heuristic suggests.
        scale = Math.min(scale, Math.min(
                (screenWidth - 8.0F) / panelWidth,
                (screenHeight - 8.0F) / panelHeight
        ));
        if (scale > 1.0F) {
            // Snap scales above 1x down to 1/8 steps; the >1 guard keeps
            // tiny screens fully proportional below 1x.
            scale = Math.max(1.0F, (float) Math.floor(scale * 8.0F) / 8.0F);
        }
        // The 0.35 floor takes priority over containment. A 400x300 panel on a 200x120 screen
        // computes 0.34 but returns 0.35, so on very small windows the panel can exceed the
        // margin.
        return Math.max(0.35F, Math.min(3.0F, scale));
    }

    private int virtual(int coordinate) {
        // Flooring maps real pixels to the virtual pixel that contains them. At scale 1.25, real
        // 100 becomes virtual 80.
        return (int) Math.floor(coordinate / fitScale);
    }

    private MouseButtonEvent virtual(MouseButtonEvent event) {
        // A new event is built with the scaled position and the original button information.
        return new MouseButtonEvent(event.x() / fitScale, event.y() / fitScale, event.buttonInfo());
    }
}
