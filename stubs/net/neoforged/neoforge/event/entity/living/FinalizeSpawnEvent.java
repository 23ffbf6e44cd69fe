/* Stand-in for the game (NeoForge): a mob about to be spawned into a level. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FinalizeSpawnEvent extends LivingEvent {
    private final Level level;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, Level level) {
        super(mob);
        this.level = level;
    }

    public Level getLevel() { return level; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }
}
