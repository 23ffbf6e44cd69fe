/* Stand-in for the game (Minecraft): works out which blocks a piston pushes or destroys (one line, at most 12). */
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;

public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;
    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pistonDirection;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pistonDirection = pistonDirection;
        this.extending = extending;
    }

    /**
     * Only water gets destroyed, and nothing is immovable, so any block in the line moves. There
     * are no sticky blocks, and retracting always pulls the block two ahead, which Minecraft does
     * only when that block can be pushed.
     */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        if (!extending) {
            BlockPos pulled = pistonPos.relative(pistonDirection, 2);
            if (!level.getBlockState(pulled).isAir()) toPush.add(pulled);
            return true;
        }
        BlockPos pos = pistonPos.relative(pistonDirection);
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            if (state.getBlock() == Blocks.WATER) {
                toDestroy.add(pos);
                return true;
            }
            if (toPush.size() == MAX_PUSH) return false;
            toPush.add(pos);
            pos = pos.relative(pistonDirection);
        }
    }

    public Direction getPushDirection() { return extending ? pistonDirection : pistonDirection.getOpposite(); }
    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
}
