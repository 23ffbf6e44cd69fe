/*
 * Sent by the protection screen: one action on one region, with the text typed for it (empty for
 * actions that take none).
 */
package com.mitavex.protectionstones.network;

import com.mitavex.protectionstones.protection.ProtectionToggle;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Each packet is one action on one region. The server re-checks the region and the sender's rights
 * itself, whatever the client sent.
 */
public record ProtectionActionC2SPacket(String regionId, ProtectionToggle toggle, String text) implements CustomPacketPayload {
    public static final Type<ProtectionActionC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("protectionstones_mitavex", "protection_action"));
    /**
     * The encoder's write order (region id, toggle, text) must match the decoder's read order.
     * writeEnum sends the constant's ordinal, so client and server need ProtectionToggle with the
     * same constants in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, ProtectionActionC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> {
                buffer.writeUtf(packet.regionId());
                buffer.writeEnum(packet.toggle());
                buffer.writeUtf(packet.text());
            },
            buffer -> new ProtectionActionC2SPacket(buffer.readUtf(), buffer.readEnum(ProtectionToggle.class), buffer.readUtf()));

    @Override
    public Type<ProtectionActionC2SPacket> type() {
        return TYPE;
    }
}
