/* Stand-in for the game (NeoForge): an explosion about to affect blocks and entities. */
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

import java.util.List;

public abstract class ExplosionEvent extends Event {
    /**
     * Holds only the level; NeoForge's event also gives the Explosion itself.
     */
    private final Level level;

    protected ExplosionEvent(Level level) { this.level = level; }
    public Level getLevel() { return level; }

    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;
        private final List<Entity> entities;

        public Detonate(Level level, List<BlockPos> blocks, List<Entity> entities) {
            super(level);
            this.blocks = blocks;
            this.entities = entities;
        }

        public List<BlockPos> getAffectedBlocks() { return blocks; }
        public List<Entity> getAffectedEntities() { return entities; }
    }
}
