/* Stand-in for the loader (NeoForge): registers payload types with their codecs and handlers, per direction. */
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;

public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();

    /**
     * The version is ignored here; NeoForge uses it to match payload sets between sides.
     */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    /** Encodes the payload, decodes it as the other side would, and runs that side's handler. */
    public static void deliver(boolean toClient, CustomPacketPayload payload, IPayloadContext context) {
        Registration<?> registration = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        deliver(registration, payload, context);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload, IPayloadContext context) {
        // Round-trips through a buffer in process rather than sending over a connection as
        // NeoForge does.
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T decoded = registration.codec().decode(buffer);
        context.enqueueWork(() -> registration.handler().handle(decoded, context));
    }
}
