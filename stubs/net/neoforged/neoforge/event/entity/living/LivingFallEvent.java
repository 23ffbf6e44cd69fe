/* Stand-in for the game (NeoForge): a living entity landing after a fall. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    public LivingFallEvent(LivingEntity entity) { super(entity); }
}
