/* Stand-in for the game (Minecraft): one laid-out line of text. */
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
