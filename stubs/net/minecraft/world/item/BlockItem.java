/* Stand-in for the game (Minecraft): an item that places its block, posting NeoForge's place event. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    public Block getBlock() { return block; }

    /** Places into an empty spot; a cancelled place event puts the old block back. */
    public InteractionResult place(Entity placer, Level level, BlockPos pos, ItemStack stack) {
        BlockState old = level.getBlockState(pos);
        if (!old.isAir()) return InteractionResult.FAIL;
        level.setBlock(pos, block.defaultBlockState(), 3);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.defaultBlockState(), placer)).isCanceled()) {
            level.setBlock(pos, old, 3);
            return InteractionResult.FAIL;
        }
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
