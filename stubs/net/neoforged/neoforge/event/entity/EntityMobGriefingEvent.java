/* Stand-in for the game (NeoForge): asks whether a mob may change the world. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class EntityMobGriefingEvent extends Event {
    private final Entity entity;
    private boolean canGrief;

    public EntityMobGriefingEvent(Entity entity, boolean canGrief) {
        this.entity = entity;
        this.canGrief = canGrief;
    }

    public Entity getEntity() { return entity; }
    public boolean canGrief() { return canGrief; }
    public void setCanGrief(boolean canGrief) { this.canGrief = canGrief; }
}
