/* Stand-in for the game (Minecraft client): a mouse click at a position. */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
}
