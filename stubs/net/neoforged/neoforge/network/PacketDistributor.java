/* Stand-in for the loader (NeoForge): server-to-client sending; the in-process client gets what is sent to its player. */
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Dropped unless the player is the local client's; NeoForge sends to any player.
        if (connection == null || connection.serverPlayer() != player) return;
        PayloadRegistrar.deliver(true, payload, () -> player);
        for (CustomPacketPayload more : payloads) PayloadRegistrar.deliver(true, more, () -> player);
    }
}
