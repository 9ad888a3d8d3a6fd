package solvitor.network;

import solvitor.cape.GlaidenCape;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The cape's network payload. One way: the server decides, the client follows. */
public final class CapeNetwork {

    private CapeNetwork() {
    }

    /** Whether the cape is enabled, server to client. */
    public record S2CCape(boolean enabled) implements CustomPacketPayload {
        /**
         * Client and server must register this same id for the payload to be matched.
         */
        public static final Type<S2CCape> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("glaidens_typography", "s2c_cape"));
        public static final StreamCodec<ByteBuf, S2CCape> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, S2CCape::enabled, S2CCape::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /** Applies the server's cape state on the client thread. */
        public static void handle(S2CCape payload, IPayloadContext ctx) {
            // The handler runs off the main thread, so the cape state is only changed inside
            // enqueued work.
            ctx.enqueueWork(() -> GlaidenCape.set(payload.enabled));
        }
    }

    static void register(PayloadRegistrar registrar) {
        // This is registered as client-bound only, so the server never handles an incoming cape
        // payload.
        registrar.playToClient(S2CCape.TYPE, S2CCape.STREAM_CODEC, S2CCape::handle);
    }

    /** Sends the cape state to every player. */
    public static void sendToAll(boolean enabled) {
        PacketDistributor.sendToAllPlayers(new S2CCape(enabled));
    }

    /** Sends the current cape state to one player. */
    public static void sendTo(ServerPlayer player) {
        // This reads the server's current state instead of taking a value, so one player can be
        // brought in line with everyone else.
        PacketDistributor.sendToPlayer(player, new S2CCape(GlaidenCape.isEnabled()));
    }
}
