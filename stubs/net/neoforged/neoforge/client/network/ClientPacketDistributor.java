/* Stand-in for the loader (NeoForge): client-to-server sending over the in-process connection. */
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send serverbound payloads while not connected");
        // Hands the payload object over without encoding it, so codec failures never show here.
        PayloadRegistrar.deliver(false, payload, connection::serverPlayer);
    }
}
