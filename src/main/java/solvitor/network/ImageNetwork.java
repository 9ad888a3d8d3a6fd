/*
 * Moves image bytes between client and server in chunks of at most PART bytes, and applies
 * composing-case edits sent by clients. For an upload, the client cuts the bytes with
 * C2SEtchPart.split. On the server, the first chunk (offset 0) is validated and opens a per-player
 * Upload in UPLOADS. Later chunks must continue it in order, and the last one hands the buffer to
 * finishEtch, which etches the plate. For a download, C2SRequestImage answers with S2CImagePart
 * chunks, or with a single marker whose total is zero when the id is unknown. broadcastDeleted
 * sends that same marker to every player. register must run for any of these payloads to be
 * handled.
 */
package solvitor.network;

import solvitor.SolviTor;
import solvitor.block.ComposingCaseBlockEntity;
import solvitor.block.EtchingTableBlockEntity;
import solvitor.client.ClientImages;
import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.image.UploadLimits;
import solvitor.init.ModSounds;
import solvitor.item.ClicheData;
import solvitor.page.Page;
import solvitor.page.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ImageNetwork {

    /** Squared reach limit for packets that refer to a block. */
    private static final double MAX_REACH_SQR = 64.0;

    /** Maximum number of bytes carried by one image chunk. */
    public static final int PART = 30000;

    private ImageNetwork() {}

    /**
     * Holds at most one unfinished upload per player UUID; a new chunk at offset 0 replaces it,
     * and any rejected chunk deletes it.
     */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    /** Drops a player's unfinished upload and its buffer when they log out. */
    public static void loggedOut(UUID who) {
        UPLOADS.remove(who);
    }

    /**
     * Reassembly buffer sized to the announced total; received counts the bytes copied so far and
     * is also the offset the next chunk must carry.
     */
    private static final class Upload {
        final BlockPos pos;
        final int cellsW;
        final int cellsH;
        final int kind;
        final byte format;
        final byte[] data;
        int received;

        Upload(BlockPos pos, int cellsW, int cellsH, int kind, byte format, int total) {
            this.pos = pos;
            this.cellsW = cellsW;
            this.cellsH = cellsH;
            this.kind = kind;
            this.format = format;
            this.data = new byte[total];
        }
    }

    /**
     * Binds three server-bound payloads and one client-bound payload; each handler defers its work
     * with enqueueWork.
     */
    static void register(PayloadRegistrar registrar) {
        registrar.playToServer(C2SEtchPart.TYPE, C2SEtchPart.STREAM_CODEC,
                (payload, context) -> C2SEtchPart.handle(payload, context));
        registrar.playToServer(C2SRequestImage.TYPE, C2SRequestImage.STREAM_CODEC,
                (payload, context) -> C2SRequestImage.handle(payload, context));
        registrar.playToClient(S2CImagePart.TYPE, S2CImagePart.STREAM_CODEC,
                (payload, context) -> S2CImagePart.handle(payload, context));
        registrar.playToServer(C2SClicheOp.TYPE, C2SClicheOp.STREAM_CODEC,
                (payload, context) -> C2SClicheOp.handle(payload, context));
    }

    /** Resolves the block entity a packet refers to, verifying server state, reach, and type. */
    @Nullable
    private static <T extends BlockEntity> T lookup(IPayloadContext ctx, BlockPos pos, Class<T> type) {
        // Only a ServerPlayer passes, so this yields null when the context has no server player.
        if (!(ctx.player() instanceof ServerPlayer sp)) return null;
        ServerLevel level = sp.serverLevel();
        // Positions in unloaded chunks are refused before any block entity is read.
        if (!level.isLoaded(pos)) return null;
        if (sp.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_REACH_SQR) return null;
        BlockEntity be = level.getBlockEntity(pos);
        // A missing block entity or one of another type gives null, because isInstance(null) is
        // false.
        return type.isInstance(be) ? type.cast(be) : null;
    }

    /**
     * Every payload TYPE below takes its id from this namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("glaidens_typography", path);
    }

    /** Pixel dimensions: 128px per cell for kind 1, otherwise the page image size. */
    public static int pixelsW(int kind, int size) {
        // The etch handler uses this both to compute the expected byte count and to build the
        // StoredImage, so the two checks always use the same dimensions.
        return kind == ClicheData.POSTER ? size * Page.POSTER_SHEET_PX : Page.imagePixelsW(size);
    }

    public static int pixelsH(int kind, int size) {
        return kind == ClicheData.POSTER ? size * Page.POSTER_SHEET_PX : Page.imagePixelsH(size);
    }

    /**
     * Tells every client that image {@code imageId} no longer resolves.
     */
    public static void broadcastDeleted(int imageId) {
        // The marker carries total 0 and an empty part.
        PacketDistributor.sendToAllPlayers(S2CImagePart.missing(imageId));
    }

    /**
     * Client -> server: one chunk of a plate upload. Chunks must arrive in order, so the server
     * only needs the running byte count to reassemble.
     */
    public record C2SEtchPart(BlockPos pos, int cellsW, int cellsH, int kind, byte format,
                              int total, int offset, byte[] part) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SEtchPart> TYPE =
                new CustomPacketPayload.Type<>(id("c2s_etch_part"));
        public static final StreamCodec<FriendlyByteBuf, C2SEtchPart> STREAM_CODEC = StreamCodec.of(
                (FriendlyByteBuf b, C2SEtchPart m) -> {
                    // Field order here must match the read order in the decoder below.
                    b.writeBlockPos(m.pos);
                    b.writeVarInt(m.cellsW);
                    b.writeVarInt(m.cellsH);
                    b.writeVarInt(m.kind);
                    b.writeByte(m.format);
                    b.writeVarInt(m.total);
                    b.writeVarInt(m.offset);
                    b.writeByteArray(m.part);
                },
                (FriendlyByteBuf b) -> new C2SEtchPart(b.readBlockPos(), b.readVarInt(), b.readVarInt(),
                        b.readVarInt(), b.readByte(), b.readVarInt(), b.readVarInt(),
                        b.readByteArray(PART)));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * For 70000 bytes this yields chunks at offsets 0, 30000 and 60000, the last one 10000
         * bytes long, and each carries total 70000. Empty data yields no chunks at all.
         */
        public static List<C2SEtchPart> split(BlockPos pos, int cellsW, int cellsH, int kind,
                                              byte format, byte[] data) {
            List<C2SEtchPart> parts = new ArrayList<>();
            for (int off = 0; off < data.length; off += PART) {
                parts.add(new C2SEtchPart(pos, cellsW, cellsH, kind, format, data.length, off,
                        Arrays.copyOfRange(data, off, Math.min(data.length, off + PART))));
            }
            return parts;
        }

        public static void handle(C2SEtchPart m, IPayloadContext ctx) {
            // All reads and writes of UPLOADS by this handler happen inside the enqueued task.
            ctx.enqueueWork(() -> {
                if (!(ctx.player() instanceof ServerPlayer sp)) return;
                UUID who = sp.getUUID();
                // Offset 0 starts a fresh upload and discards any earlier unfinished one from the
                // same player.
                if (m.offset == 0) {
                    UPLOADS.remove(who);
                    // Dimensions are bounded server-side too, so an arbitrary size never reaches a decoder.
                    boolean poster = m.kind == ClicheData.POSTER;
                    int maxW = poster ? Tile.MAX_SHEETS_SIDE : Page.COLS;
                    int maxH = poster ? Tile.MAX_SHEETS_SIDE : Page.ROWS;
                    // On any early return here no Upload is stored, so the following chunks find
                    // nothing and are dropped.
                    if (m.cellsW < 1 || m.cellsW > maxW || m.cellsH < 1 || m.cellsH > maxH) return;
                    int expected = StoredImage.expectedBytes(m.format,
                            pixelsW(m.kind, m.cellsW), pixelsH(m.kind, m.cellsH));
                    // The announced total must equal exactly what the format and pixel size need;
                    // a non-positive expected size is refused.
                    if (expected <= 0 || m.total != expected) return;
                    // Rate limit and per-player cap.
                    if (UploadLimits.refuse(sp, m.total)) return;
                    UPLOADS.put(who, new Upload(m.pos, m.cellsW, m.cellsH, m.kind, m.format, m.total));
                }
                Upload up = UPLOADS.get(who);
                // A chunk with no open upload, another block, an out-of-order offset or an overrun
                // of the buffer cancels the whole upload, so the client has to start again from
                // offset 0.
                if (up == null || !up.pos.equals(m.pos) || m.offset != up.received
                        || m.offset + m.part.length > up.data.length) {
                    UPLOADS.remove(who);
                    return;
                }
                System.arraycopy(m.part, 0, up.data, m.offset, m.part.length);
                up.received += m.part.length;
                // With total 70000, the state after two 30000-byte chunks is 60000 received, so it
                // waits; the 10000-byte third chunk reaches 70000 and completes the upload.
                if (up.received < up.data.length) return;
                // The entry is removed before finishing, so a failure inside finishEtch leaves
                // nothing behind.
                UPLOADS.remove(who);
                finishEtch(ctx, sp, up);
            });
        }
    }

    private static void finishEtch(IPayloadContext ctx, ServerPlayer sp, Upload up) {
        EtchingTableBlockEntity be = lookup(ctx, up.pos, EtchingTableBlockEntity.class);
        // The table is looked up again at completion, so it must still be in reach, hold a blank
        // plate and allow etching now.
        if (be == null || !be.hasBlankPlate() || !be.canEtchNow()) return;
        // Re-check the upload limits at completion.
        if (UploadLimits.refuse(sp, up.data.length)) return;
        // Server revalidation (never trust the client): the assembled bytes must actually decode.
        StoredImage img = new StoredImage(pixelsW(up.kind, up.cellsW), pixelsH(up.kind, up.cellsH),
                up.format, up.data);
        // Bytes that do not decode are dropped without storing anything.
        if (!img.valid()) return;
        int imageId = ImageStore.add(sp.server, img);
        // An id of zero or below is treated as a failed store and stops the etch.
        if (imageId <= 0) return;
        // The upload counts against the player's limits only once the image is stored.
        UploadLimits.record(sp);
        SolviTor.LOG.info("{} etched image #{} ({}x{} cells)",
                sp.getGameProfile().getName(), imageId, up.cellsW, up.cellsH);
        be.etch(new ClicheData(imageId, up.cellsW, up.cellsH, up.kind));
        // A null player argument means every nearby player hears the sound, the uploader included.
        sp.serverLevel().playSound(null, up.pos, ModSounds.ETCH.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
    }

    /**
     * Client -> server: fetch an image by id.
     */
    public record C2SRequestImage(int imageId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<C2SRequestImage> TYPE =
                new CustomPacketPayload.Type<>(id("c2s_request_image"));
        public static final StreamCodec<FriendlyByteBuf, C2SRequestImage> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, C2SRequestImage::imageId,
                        C2SRequestImage::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(C2SRequestImage m, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                if (!(ctx.player() instanceof ServerPlayer sp)) return;
                MinecraftServer server = sp.server;
                StoredImage img = ImageStore.get(server, m.imageId);
                // Unknown ids get the zero-total marker, so the client learns the image is
                // missing.
                if (img == null) {
                    ctx.reply(S2CImagePart.missing(m.imageId));
                    return;
                }
                byte[] d = img.data();
                // Chunks use the same cut as split, and each one carries its offset and the full
                // length for reassembly. Image data of length zero sends no packet.
                for (int off = 0; off < d.length; off += PART) {
                    ctx.reply(new S2CImagePart(m.imageId, img.width(), img.height(), img.format(),
                            d.length, off, Arrays.copyOfRange(d, off, Math.min(d.length, off + PART))));
                }
            });
        }
    }

    /** Server -> client: one chunk of a stored image; {@code total == 0} means it is missing. */
    public record S2CImagePart(int imageId, int width, int height, byte format, int total,
                               int offset, byte[] part) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<S2CImagePart> TYPE =
                new CustomPacketPayload.Type<>(id("s2c_image_part"));
        public static final StreamCodec<RegistryFriendlyByteBuf, S2CImagePart> STREAM_CODEC =
                StreamCodec.of(
                        (RegistryFriendlyByteBuf b, S2CImagePart m) -> {
                            b.writeVarInt(m.imageId);
                            b.writeVarInt(m.width);
                            b.writeVarInt(m.height);
                            b.writeByte(m.format);
                            b.writeVarInt(m.total);
                            b.writeVarInt(m.offset);
                            b.writeByteArray(m.part);
                        },
                        (RegistryFriendlyByteBuf b) -> new S2CImagePart(b.readVarInt(), b.readVarInt(),
                                b.readVarInt(), b.readByte(), b.readVarInt(), b.readVarInt(),
                                b.readByteArray(PART)));

        static S2CImagePart missing(int imageId) {
            // All numeric fields are zero; total 0 is what marks the image as missing.
            return new S2CImagePart(imageId, 0, 0, (byte) 0, 0, 0, new byte[0]);
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(S2CImagePart m, IPayloadContext ctx) {
            // The chunk is passed to the client image cache on the client's main thread.
            ctx.enqueueWork(() -> ClientImages.receivePart(m.imageId, m.width, m.height,
                    m.format, m.total, m.offset, m.part));
        }
    }

    /**
     * Client -> server: arranging a composing case. This packet only names an operation and its cell.
     */
    public record C2SClicheOp(BlockPos pos, int op, int index, int col, int row)
            implements CustomPacketPayload {
        /**
         * Operation codes read in handle; any other value makes the switch yield false.
         */
        public static final int PLACE = 0;
        public static final int MOVE = 1;
        public static final int REMOVE = 2;

        public static final CustomPacketPayload.Type<C2SClicheOp> TYPE =
                new CustomPacketPayload.Type<>(id("c2s_cliche_op"));
        public static final StreamCodec<FriendlyByteBuf, C2SClicheOp> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, C2SClicheOp::pos,
                        ByteBufCodecs.VAR_INT, C2SClicheOp::op,
                        ByteBufCodecs.VAR_INT, C2SClicheOp::index,
                        ByteBufCodecs.VAR_INT, C2SClicheOp::col,
                        ByteBufCodecs.VAR_INT, C2SClicheOp::row,
                        C2SClicheOp::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(C2SClicheOp m, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                ComposingCaseBlockEntity be = lookup(ctx, m.pos, ComposingCaseBlockEntity.class);
                if (be == null) return;
                // lookup only returns non-null for a ServerPlayer, so this cast holds.
                ServerPlayer sp = (ServerPlayer) ctx.player();
                boolean ok = switch (m.op) {
                    case PLACE -> be.placeCliche(m.col, m.row);
                    case MOVE -> be.moveImage(m.index, m.col, m.row);
                    case REMOVE -> {
                        ItemStack back = be.removeImage(m.index);
                        // A returned stack goes into the player's inventory, or is dropped at the
                        // player if it does not fit.
                        if (!back.isEmpty()) {
                            if (!sp.addItem(back)) sp.drop(back, false);
                        }
                        yield true;
                    }
                    default -> false;
                };
                // The sound plays only when the operation reports success; an unknown op code
                // plays nothing.
                if (ok) {
                    sp.serverLevel().playSound(null, m.pos, ModSounds.TYPE_SET.get(),
                            SoundSource.BLOCKS, 0.8F, 0.8F);
                }
            });
        }
    }
}
