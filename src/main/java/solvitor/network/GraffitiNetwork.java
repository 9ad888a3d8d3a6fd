/*
 * Carries a block face's graffiti paint from server to client. The server builds an S2CPaint from
 * a FaceKey and its paint bytes, then sends it either to every player tracking the face's chunk or
 * to one player. The client handler rebuilds the FaceKey from the packed position, direction and
 * depth and passes it with the paint to GraffitiClient. register must run with the payload
 * registrar before the payload can be sent.
 */
package solvitor.network;

import solvitor.client.GraffitiClient;
import solvitor.graffiti.FaceKey;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The graffiti's network payload. */
public final class GraffitiNetwork {

    private GraffitiNetwork() {
    }

    /** A face's paint, server to client. */
    public record S2CPaint(long pos, byte dir, byte depth, byte[] paint) implements CustomPacketPayload {
        public static final Type<S2CPaint> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("glaidens_typography", "s2c_paint"));
        /**
         * Fields go on the wire in this order: position as a variable-length long, then direction
         * and depth as single bytes, then the paint, which the codec refuses beyond 65536 bytes.
         */
        public static final StreamCodec<ByteBuf, S2CPaint> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, S2CPaint::pos,
                ByteBufCodecs.BYTE, S2CPaint::dir,
                ByteBufCodecs.BYTE, S2CPaint::depth,
                ByteBufCodecs.byteArray(65536), S2CPaint::paint,
                S2CPaint::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /** Hands the paint to the client on the client thread. */
        public static void handle(S2CPaint payload, IPayloadContext ctx) {
            // The work is queued so GraffitiClient is touched on the client's main thread, not the
            // network thread.
            ctx.enqueueWork(() -> GraffitiClient.receive(
                    new FaceKey(payload.pos(), payload.dir(), payload.depth()), payload.paint()));
        }
    }

    static void register(PayloadRegistrar registrar) {
        registrar.playToClient(S2CPaint.TYPE, S2CPaint.STREAM_CODEC, S2CPaint::handle);
    }

    /** Sends the face to every player tracking its chunk. */
    public static void sendFace(ServerLevel level, FaceKey key, byte[] paint) {
        // The face's chunk is used so only players who have it loaded receive the paint.
        ChunkPos chunk = new ChunkPos(key.blockPos());
        // Direction and depth are narrowed to bytes, so they round-trip only within byte range.
        PacketDistributor.sendToPlayersTrackingChunk(level, chunk, new S2CPaint(
                key.pos(), (byte) key.dir(), (byte) key.depth(), paint));
    }

    /** Sends the face to just this player. */
    public static void sendFaceTo(ServerPlayer player, FaceKey key, byte[] paint) {
        PacketDistributor.sendToPlayer(player, new S2CPaint(
                key.pos(), (byte) key.dir(), (byte) key.depth(), paint));
    }
}
