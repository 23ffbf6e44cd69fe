/* Stand-in for the game (Minecraft): a hit on a block face. */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Unlike Minecraft's hit result, this keeps no exact hit location.
 */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction direction;
    private final boolean miss;

    public BlockHitResult(BlockPos pos, Direction direction, boolean miss) { this.pos = pos; this.direction = direction; this.miss = miss; }
    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }

    @Override
    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
