/* Stand-in for the game (Minecraft): what a ray or projectile hit. */
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    public abstract Type getType();
}
