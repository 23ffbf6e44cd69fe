/* Stand-in for the game (NeoForge): a living entity about to destroy a block. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDestroyBlockEvent extends LivingEvent implements ICancellableEvent {
    private final BlockPos pos;

    public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos) {
        super(entity);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
}
