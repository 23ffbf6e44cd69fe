/* Stand-in for the game (NeoForge): a player about to break a block. */
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BreakBlockEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final BlockPos pos;

    public BreakBlockEvent(Player player, BlockPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public Player getPlayer() { return player; }
    public BlockPos getPos() { return pos; }
}
