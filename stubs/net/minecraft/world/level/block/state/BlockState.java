/* Stand-in for the game (Minecraft): a block placed in the world (no properties are modelled). */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public record BlockState(Block getBlock) {
    public boolean isAir() { return getBlock == Blocks.AIR; }
    public boolean hasBlockEntity() { return getBlock.properties().hasBlockEntity; }
}
