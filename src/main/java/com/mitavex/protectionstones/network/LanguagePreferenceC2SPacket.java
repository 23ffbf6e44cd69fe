/*
 * Sent by the client with the language its config names; the server keeps it for that player.
 */
package com.mitavex.protectionstones.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The one string is whatever the client's config names. The server stores it as given, apart from
 * the blank check in PlayerLanguages.set.
 */
public record LanguagePreferenceC2SPacket(String language) implements CustomPacketPayload {
    /**
     * The namespace and path form the channel id that routes this payload, so it must match on
     * both client and server.
     */
    public static final Type<LanguagePreferenceC2SPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("protectionstones_mitavex", "language_preference"));
    /**
     * The codec writes and reads the language as a single UTF string, so it encodes and decodes
     * symmetrically.
     */
    public static final StreamCodec<FriendlyByteBuf, LanguagePreferenceC2SPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buffer) -> buffer.writeUtf(packet.language()), buffer -> new LanguagePreferenceC2SPacket(buffer.readUtf()));

    @Override
    public Type<LanguagePreferenceC2SPacket> type() {
        return TYPE;
    }
}
