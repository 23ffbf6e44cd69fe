/* Stand-in for the game (Minecraft): a block's sound set. */
package net.minecraft.world.level.block;

public enum SoundType { STONE, AMETHYST }
