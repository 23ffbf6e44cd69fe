/* Stand-in for the game (Minecraft client): which mouse button, with modifier keys. */
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
