/* Stand-in for the game (Minecraft client): the client's connection, here to a player on the in-process server. */
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public record ClientPacketListener(ServerPlayer serverPlayer) {
}
