/* Stand-in for the game (NeoForge): a piston about to extend or retract. */
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;
    private final PistonMoveType moveType;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(level, pos);
        this.direction = direction;
        this.moveType = moveType;
    }

    public Direction getDirection() { return direction; }
    public PistonMoveType getPistonMoveType() { return moveType; }
    public BlockPos getFaceOffsetPos() { return getPos().relative(direction); }

    /**
     * Calls resolve() before returning, so the move lists are already filled; NeoForge returns the
     * resolver unresolved, leaving that call to the caller.
     */
    public PistonStructureResolver getStructureHelper() {
        PistonStructureResolver resolver = new PistonStructureResolver((Level) getLevel(), getPos(), direction, moveType.isExtend);
        resolver.resolve();
        return resolver;
    }

    public enum PistonMoveType {
        EXTEND(true), RETRACT(false);

        public final boolean isExtend;

        PistonMoveType(boolean isExtend) { this.isExtend = isExtend; }
    }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); }
    }
}
