// Host-internal stand-in: the table of registered payloads (host stub, not NeoForge's code).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Host-internal: the payloads registered per direction. {@link #carry} puts a payload through its
 * stream codec (encoded into a ByteBuf and decoded again), as the wire would.
 */
public final class NetworkRegistry {
    /**
     * The version is only stored and looked up, and nothing here compares it with the other side,
     * whereas NeoForge checks payload versions when a connection is set up.
     */
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                        IPayloadHandler<T> handler, String version) {}

    private static final Map<PacketFlow, Map<ResourceLocation, Entry<?>>> ENTRIES = new EnumMap<>(PacketFlow.class);

    /** Forgets every registration (a new RegisterPayloadHandlersEvent starts a fresh table). */
    public static void clear() { ENTRIES.clear(); }

    static <T extends CustomPacketPayload> void register(PacketFlow flow, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        Map<ResourceLocation, Entry<?>> m = ENTRIES.computeIfAbsent(flow, f -> new HashMap<>());
        if (m.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice for " + flow);
        m.put(type.id(), new Entry<>(codec, handler, version));
    }

    /** The version a payload was registered under for {@code flow}, or null when it is not registered. */
    public static String version(PacketFlow flow, ResourceLocation id) {
        Entry<?> e = ENTRIES.getOrDefault(flow, Map.of()).get(id);
        return e == null ? null : e.version();
    }

    /**
     * Encodes the payload with the codec registered for {@code flow}, decodes it again and returns
     * the delivery: a task that hands the decoded copy to the registered handler with {@code ctx}.
     * A payload not registered for that direction is an error.
     */
    public static Delivery carry(PacketFlow flow, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Entry<?> e = ENTRIES.getOrDefault(flow, Map.of()).get(id);
        if (e == null) {
            PacketFlow other = flow == PacketFlow.SERVERBOUND ? PacketFlow.CLIENTBOUND : PacketFlow.SERVERBOUND;
            boolean wrongWay = ENTRIES.getOrDefault(other, Map.of()).containsKey(id);
            throw new IllegalStateException(wrongWay
                    ? "Payload " + id + " may not be sent " + (flow == PacketFlow.SERVERBOUND ? "to the server" : "to a client")
                    : "Unknown payload " + id + " (not registered)");
        }
        return carry(e, payload, id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Delivery carry(Entry<T> e, CustomPacketPayload payload, ResourceLocation id) {
        // The buffer is built with RegistryAccess.EMPTY rather than the live registry access that
        // a NeoForge connection's buffer carries.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        try {
            e.codec().encode(buf, (T) payload);
            T copy = e.codec().decode(buf);
            if (buf.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
            return ctx -> e.handler().handle(copy, ctx);
        } finally {
            buf.release();
        }
    }

    /** A decoded payload waiting for its handler. */
    @FunctionalInterface
    public interface Delivery {
        void deliver(IPayloadContext ctx);
    }
}
