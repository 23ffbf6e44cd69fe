/* Stand-in for the game (Minecraft): a mod's own packet, named by its type. */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    /** A codec from an instance writer (value, buffer) and a static reader. */
    static <B, T> StreamCodec<B, T> codec(BiConsumer<T, B> encoder, Function<B, T> decoder) {
        return new StreamCodec<>() {
            @Override
            public T decode(B buffer) { return decoder.apply(buffer); }

            @Override
            public void encode(B buffer, T value) { encoder.accept(value, buffer); }
        };
    }
}
