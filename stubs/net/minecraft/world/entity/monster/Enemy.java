/* Stand-in for the game (Minecraft): marks hostile entities. */
package net.minecraft.world.entity.monster;

public interface Enemy {
}
