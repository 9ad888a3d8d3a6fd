/*
 * Registers three client-to-server payloads under one protocol version and passes the same
 * registrar on to four other network classes. Each payload record pairs a type id in one fixed
 * namespace with a stream codec that bounds what a client may send. Each handler queues its work
 * onto the server's main thread. There it resolves the target block entity through the shared
 * lookup and drops the packet if that returns null. Only after that does it act: the typewriter
 * handler turns the key result into sounds, the composing handler filters the text before storing
 * it, and the press handler pulls.
 */
package solvitor.network;

import solvitor.block.ComposingCaseBlockEntity;
import solvitor.block.KeyResult;
import solvitor.block.PrintingPressBlockEntity;
import solvitor.block.TypewriterBlock;
import solvitor.block.TypewriterBlockEntity;
import solvitor.init.ModSounds;
import solvitor.page.Page;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Client-to-server payloads for the typewriter, composing case and printing press.
 * Every handler re-validates its target before touching it:
 *
 *  - {@link C2STypewriterKey}  a key press on the typewriter; the key and bell sounds play here.
 *  - {@link C2SComposeForme}   the forme to set: lines + per-line style words + marks
 *    (see {@link solvitor.page.LineStyle}).
 *  - {@link C2SPressPull}      pull the press once.
 */
public class TypographyNetwork {

    /**
     * Passed to the registrar, so every payload registered here and in the delegated classes is
     * tied to this one version string.
     */
    private static final String VERSION = "8";
    /** Squared maximum distance from the player to the targeted block's center. */
    private static final double MAX_REACH_SQR = 8.0 * 8.0;

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(VERSION);
        r.playToServer(C2STypewriterKey.TYPE, C2STypewriterKey.STREAM_CODEC, C2STypewriterKey::handle);
        r.playToServer(C2SComposeForme.TYPE, C2SComposeForme.STREAM_CODEC, C2SComposeForme::handle);
        r.playToServer(C2SPressPull.TYPE, C2SPressPull.STREAM_CODEC, C2SPressPull::handle);
        ImageNetwork.register(r);
        InkNetwork.register(r);
        GraffitiNetwork.register(r);
        CapeNetwork.register(r);
    }

    /** Resolve a typed block entity near the player, or null (unloaded, out of reach or wrong type). */
    @Nullable
    private static <T extends BlockEntity> T lookup(IPayloadContext ctx, BlockPos pos, Class<T> type) {
        // Only a server player can own a target, so a context without one always yields null and
        // its packet is dropped.
        if (!(ctx.player() instanceof ServerPlayer sp)) return null;
        ServerLevel level = sp.serverLevel();
        // The loaded check comes before getBlockEntity, so a packet never reaches into an unloaded
        // position. Reach example: a block center 8.5 away gives 72.25, which is over 64 and
        // rejected; exactly 8 away gives 64 and passes.
        if (!level.isLoaded(pos) || sp.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_REACH_SQR) return null;
        BlockEntity be = level.getBlockEntity(pos);
        // isInstance is false for null, so an empty position and a block of another type both give
        // null.
        return type.isInstance(be) ? type.cast(be) : null;
    }

    /**
     * All three payload ids below share this namespace and differ only by path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("glaidens_typography", path);
    }

    // ---------------------------------------------------------------------

    public record C2STypewriterKey(BlockPos pos, int key) implements CustomPacketPayload {
        public static final Type<C2STypewriterKey> TYPE =
                new Type<>(id("c2s_typewriter_key"));
        public static final StreamCodec<FriendlyByteBuf, C2STypewriterKey> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, C2STypewriterKey::pos,
                        ByteBufCodecs.VAR_INT, C2STypewriterKey::key,
                        C2STypewriterKey::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(C2STypewriterKey p, IPayloadContext ctx) {
            // Handlers are invoked off the main thread, so all world access is deferred through
            // enqueueWork.
            ctx.enqueueWork(() -> {
                TypewriterBlockEntity be = lookup(ctx, p.pos, TypewriterBlockEntity.class);
                if (be == null) return;
                // The cast holds because lookup only returns non-null when the player is a
                // ServerPlayer.
                ServerPlayer sp = (ServerPlayer) ctx.player();
                ServerLevel level = sp.serverLevel();
                KeyResult result = be.press(p.key);
                SoundEvent sound = TypewriterBlock.soundFor(result);
                if (sound != null) {
                    // Passing sp as the player sends the sound to nearby players other than the
                    // typist.
                    level.playSound(sp, p.pos, sound, SoundSource.BLOCKS, 0.7f, 1.0f);
                }
                // The bell is checked after the press using both the result and the key, so one
                // key press can play both the key sound and the bell.
                if (be.bellRings(result, p.key)) {
                    level.playSound(sp, p.pos, ModSounds.TYPEWRITER_BELL.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
                }
            });
        }
    }

    // ---------------------------------------------------------------------

    /** Set the forme: lines + a style word per row + a mark string per row. */
    public record C2SComposeForme(BlockPos pos, List<String> lines, List<Integer> styles, List<String> marks)
            implements CustomPacketPayload {
        public static final Type<C2SComposeForme> TYPE =
                new Type<>(id("c2s_compose_forme"));
        /**
         * Caps each list at Page.ROWS (22) entries, each line at COLS*4 = 88 and each mark string
         * at COLS*2 = 44; a packet beyond these limits fails to decode instead of reaching the
         * handler.
         */
        public static final StreamCodec<FriendlyByteBuf, C2SComposeForme> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, C2SComposeForme::pos,
                        ByteBufCodecs.stringUtf8(Page.COLS * 4).apply(ByteBufCodecs.list(Page.ROWS)),
                        C2SComposeForme::lines,
                        ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(Page.ROWS)),
                        C2SComposeForme::styles,
                        ByteBufCodecs.stringUtf8(Page.COLS * 2).apply(ByteBufCodecs.list(Page.ROWS)),
                        C2SComposeForme::marks,
                        C2SComposeForme::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(C2SComposeForme p, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                ComposingCaseBlockEntity be = lookup(ctx, p.pos, ComposingCaseBlockEntity.class);
                if (be == null) return; // not close enough (or the case is gone)
                // Replace every untypeable code point with a space before storing the text.
                List<String> clean = new ArrayList<>();
                for (String l : p.lines) {
                    StringBuilder sb = new StringBuilder();
                    // Replacement is one space per code point, so a tab or a non-BMP character
                    // each become a single space and the line keeps its code-point count. Styles
                    // and marks are passed on unfiltered.
                    l.codePoints().forEach(cp -> sb.append(Page.isTypeable(cp) ? Character.toChars(cp) : new char[]{' '}));
                    clean.add(sb.toString());
                }
                // The set sound only plays when setText reports success. A null player sends it to
                // every nearby player, including the sender.
                if (be.setText(clean, p.styles, p.marks)) {
                    be.getLevel().playSound(null, p.pos, ModSounds.TYPE_SET.get(),
                            SoundSource.BLOCKS, 0.8f, 1.0f);
                }
            });
        }
    }

    // ---------------------------------------------------------------------

    /** Pull the press once. */
    public record C2SPressPull(BlockPos pos) implements CustomPacketPayload {
        public static final Type<C2SPressPull> TYPE =
                new Type<>(id("c2s_press_pull"));
        public static final StreamCodec<FriendlyByteBuf, C2SPressPull> STREAM_CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, C2SPressPull::pos, C2SPressPull::new);

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void handle(C2SPressPull p, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                PrintingPressBlockEntity be = lookup(ctx, p.pos, PrintingPressBlockEntity.class);
                // A failed lookup ignores the pull silently; nothing is sent back to the client.
                if (be != null) be.pull();
            });
        }
    }

}
