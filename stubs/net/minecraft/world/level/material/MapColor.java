/* Stand-in for the game (Minecraft): a block's colour on maps. */
package net.minecraft.world.level.material;

public enum MapColor { NONE, STONE, DIAMOND }
