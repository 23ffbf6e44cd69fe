/* Stand-in for the game (Minecraft): math helpers. */
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
}
