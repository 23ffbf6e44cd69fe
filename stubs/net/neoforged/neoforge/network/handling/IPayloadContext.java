/* Stand-in for the loader (NeoForge): the side a payload arrived on, with its player. */
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    default void enqueueWork(Runnable work) { work.run(); }
}
