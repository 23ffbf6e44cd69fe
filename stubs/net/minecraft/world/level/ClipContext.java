/* Stand-in for the game (Minecraft): how a ray treats fluids. */
package net.minecraft.world.level;

public final class ClipContext {
    private ClipContext() {}

    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
