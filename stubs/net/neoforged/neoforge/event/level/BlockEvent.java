/* Stand-in for the game (NeoForge): events about a block in a level. */
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    /**
     * Unlike NeoForge, no block state is stored, so there is no getState.
     */
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockState placedBlock;
        /**
         * No snapshot or placed-against state here, unlike NeoForge's EntityPlaceEvent.
         */
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, Entity entity) {
            super(level, pos);
            this.placedBlock = placedBlock;
            this.entity = entity;
        }

        public BlockState getPlacedBlock() { return placedBlock; }
        public Entity getEntity() { return entity; }
    }

    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        /**
         * NeoForge's version also carries the fall distance; this stub does not.
         */
        private final Entity entity;

        public FarmlandTrampleEvent(LevelAccessor level, BlockPos pos, Entity entity) {
            super(level, pos);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }
}
