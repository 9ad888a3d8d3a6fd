/*
 * Applies client requests to the server: pen strokes, stamp engraving, stamp prints, scissor cuts
 * and sticker rotation. Each handler defers its work to the server thread with enqueueWork. Most
 * handlers check the player's main-hand item, read the target sheet through SheetTarget, and write
 * the change back through SheetTarget.write. Ink, charges or durability are spent and sounds
 * played only after that write reports success. The lengths of stroke lists and cut paths are
 * bounded when packets are decoded.
 */
package solvitor.network;

import solvitor.SolviTor;
import solvitor.entity.StickerEntity;
import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.init.ModSounds;
import solvitor.item.InkTools;
import solvitor.item.StampInk;
import solvitor.page.PageData;
import solvitor.page.SheetShape;
import solvitor.page.StampMark;
import solvitor.page.Stroke;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Client-to-server payloads for the pen, the stamp, the scissors and sticker turning.
 */
public final class InkNetwork {
	/** Width and height of a stamp design, in pixels. */
	public static final int STAMP_SIZE = 128;

	private InkNetwork() {
	}

	/**
	 * Binds each payload type to its codec and its static handler as a play-phase,
	 * client-to-server packet.
	 */
	static void register(PayloadRegistrar registrar) {
		registrar.playToServer(C2SPenStrokes.TYPE, C2SPenStrokes.STREAM_CODEC, (p, ctx) -> C2SPenStrokes.handle(p, ctx));
		registrar.playToServer(C2SEngraveStamp.TYPE, C2SEngraveStamp.STREAM_CODEC, (p, ctx) -> C2SEngraveStamp.handle(p, ctx));
		registrar.playToServer(C2SStamp.TYPE, C2SStamp.STREAM_CODEC, (p, ctx) -> C2SStamp.handle(p, ctx));
		registrar.playToServer(C2SCut.TYPE, C2SCut.STREAM_CODEC, (p, ctx) -> C2SCut.handle(p, ctx));
		registrar.playToServer(C2SStickerTurn.TYPE, C2SStickerTurn.STREAM_CODEC, (p, ctx) -> C2SStickerTurn.handle(p, ctx));
	}

	/**
	 * Payload ids share the "glaidens_typography" namespace, the same prefix the translation keys
	 * in the player messages use.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("glaidens_typography", path);
	}

	/**
	 * Codec cap on strokes per packet; decoding a longer list fails, so the handler never sees
	 * more than this.
	 */
	public static final int MAX_STROKES_PER_SITTING = 200;

	/**
	 * Codec cap on cut path entries; cut() checks the same bound again, along with a minimum of 2.
	 */
	public static final int MAX_CUT_POINTS = 400;

	/**
	 * One batch of strokes from the pen. The pen's ink is spent here, where
	 * the server can check it: each stroke costs its rounded length (at least 1),
	 * color is the pen's own, and strokes past the remaining ink are dropped.
	 */
	public record C2SPenStrokes(SheetTarget target, List<Stroke> strokes) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<C2SPenStrokes> TYPE = new CustomPacketPayload.Type<>(id("c2s_pen_strokes"));

		public static final StreamCodec<RegistryFriendlyByteBuf, C2SPenStrokes> STREAM_CODEC = StreamCodec.composite(
				SheetTarget.STREAM_CODEC, C2SPenStrokes::target,
				Stroke.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_STROKES_PER_SITTING)), C2SPenStrokes::strokes,
				C2SPenStrokes::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(C2SPenStrokes packet, IPayloadContext ctx) {
			// Deferred to the server thread so the inventory and world reads and writes below
			// happen there.
			ctx.enqueueWork(() -> {
				if (!(ctx.player() instanceof ServerPlayer sp))
					return;
				ItemStack pen = sp.getMainHandItem();
				if (!pen.is(ModItems.PEN.get()))
					return;

				int color = InkTools.inkColor(pen);
				int ink = InkTools.penInkLeft(pen);
				// Null when the sheet can't be read; the loop then skips its room check and leaves
				// the decision to the write.
				PageData now = packet.target.read(sp);
				List<Stroke> inked = new ArrayList<>();
				int used = 0;
				for (Stroke stroke : packet.strokes) {
					if (!stroke.valid())
						continue;
					// Room is checked against the page plus the strokes already accepted, so a
					// page one stroke short of MAX_STROKES admits exactly one more.
					if (now != null && !roomFor(now.withStrokes(inked)))
						break;
					// Cost is the rounded length with a floor of 1: a length of 3.4 costs 3, and a
					// length of 0.2 costs 1.
					int cost = Math.max(1, Math.round(stroke.length()));
					// With ink 10 and 8 used, a stroke costing 3 ends the loop; later strokes are
					// dropped even if they are cheaper.
					if (used + cost > ink)
						break;
					used += cost;
					// Any color sent by the client is replaced with the pen's own color.
					inked.add(new Stroke(color, stroke.points()));
				}
				if (inked.isEmpty())
					return;

				// The write re-checks room on the page as it stands at write time and adds all
				// accepted strokes together or none.
				if (packet.target.write(sp, page -> roomFor(page) ? page.withStrokes(inked) : page)) {
					// Players in creative mode spend no ink.
					if (!sp.getAbilities().instabuild) {
						// Spent ink is added as damage, capped at the maximum damage.
						pen.setDamageValue(Math.min(pen.getMaxDamage(), pen.getDamageValue() + used));
						// At maximum damage one pen is removed and the item-break sound plays.
						if (pen.getDamageValue() >= pen.getMaxDamage()) {
							pen.shrink(1);
							sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.ITEM_BREAK,
									SoundSource.PLAYERS, 0.6F, 1.6F);
						}
					}
					sp.serverLevel().playSound(null, sp.blockPosition(), ModSounds.PEN.get(), SoundSource.PLAYERS,
							0.5F, 1.0F);
				}
			});
		}
	}

	/**
	 * Cuts the target sheet with shears held in the main hand. SheetShape.cut splits the sheet's
	 * mask along the path. The first piece stays on the target, and every other piece becomes a
	 * new typed sheet for the player. The shears lose one durability only after the target was
	 * rewritten.
	 */
	static void cut(ServerPlayer sp, SheetTarget target, List<Integer> path) {
		ItemStack scissors = sp.getMainHandItem();
		if (!scissors.is(Items.SHEARS) || path.size() < 2 || path.size() > MAX_CUT_POINTS)
			return;

		PageData now = target.read(sp);
		if (now == null)
			return;

		// A null result is reported to the player as a miss, and nothing changes.
		List<List<Integer>> pieces = SheetShape.cut(SheetShape.mask(now), path);
		if (pieces == null) {
			sp.displayClientMessage(Component.translatable("message.glaidens_typography.scissors.miss"), true);
			return;
		}

		List<Integer> stay = pieces.get(0);
		// If the target can't be rewritten, no pieces are handed out and the shears are left
		// undamaged.
		if (!target.write(sp, page -> page.withShape(stay)))
			return;
		for (int i = 1; i < pieces.size(); i++) {
			ItemStack piece = new ItemStack(ModItems.TYPED_SHEET.get());
			// Each extra piece copies the page as read before the cut, with only its shape
			// replaced.
			piece.set(ModDataComponents.PAGE.get(), now.withShape(pieces.get(i)));
			// A piece that doesn't fit in the inventory is dropped at the player.
			if (!sp.addItem(piece))
				sp.drop(piece, false);
		}
		scissors.hurtAndBreak(1, sp, EquipmentSlot.MAINHAND);
		sp.serverLevel().playSound(null, sp.blockPosition(), SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 0.5F, 1.6F);
	}

	/** Scissors along a drawn path; the cut itself is done on the server. */
	public record C2SCut(SheetTarget target, List<Integer> path) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<C2SCut> TYPE = new CustomPacketPayload.Type<>(id("c2s_cut"));

		public static final StreamCodec<RegistryFriendlyByteBuf, C2SCut> STREAM_CODEC = StreamCodec.composite(
				SheetTarget.STREAM_CODEC, C2SCut::target,
				ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(MAX_CUT_POINTS)), C2SCut::path,
				C2SCut::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		/**
		 * Only checks that the sender is a server player; cut() does all other validation.
		 */
		public static void handle(C2SCut packet, IPayloadContext ctx) {
			ctx.enqueueWork(() -> {
				if (!(ctx.player() instanceof ServerPlayer sp))
					return;
				InkNetwork.cut(sp, packet.target, packet.path);
			});
		}
	}

	/**
	 * Sets the player's sticker rotation, in degrees, kept per player in
	 * {@link StickerEntity#AIM}.
	 */
	public record C2SStickerTurn(int degrees) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<C2SStickerTurn> TYPE = new CustomPacketPayload.Type<>(id("c2s_sticker_turn"));

		public static final StreamCodec<RegistryFriendlyByteBuf, C2SStickerTurn> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, C2SStickerTurn::degrees, C2SStickerTurn::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(C2SStickerTurn packet, IPayloadContext ctx) {
			// Stored per player UUID, normalized into 0..359, so -90 becomes 270 and 450 becomes
			// 90.
			ctx.enqueueWork(() -> StickerEntity.AIM.put(ctx.player().getUUID(), Math.floorMod(packet.degrees, 360)));
		}
	}

	/**
	 * A finished etching, cut onto the blank stamp in the player's main hand.
	 * The server stores the image and puts its id on the stamp.
	 */
	public record C2SEngraveStamp(byte[] bits) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<C2SEngraveStamp> TYPE = new CustomPacketPayload.Type<>(id("c2s_engrave_stamp"));

		/**
		 * Decoding limits the byte array to the bitmap size of a 128×128 image.
		 */
		public static final StreamCodec<FriendlyByteBuf, C2SEngraveStamp> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.byteArray(StoredImage.bitmapBytes(STAMP_SIZE, STAMP_SIZE)), C2SEngraveStamp::bits,
				C2SEngraveStamp::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(C2SEngraveStamp packet, IPayloadContext ctx) {
			ctx.enqueueWork(() -> {
				if (!(ctx.player() instanceof ServerPlayer sp))
					return;
				ItemStack stamp = sp.getMainHandItem();
				// Only a stamp with no design yet, where stampDesign is 0, can be engraved; an
				// engraved stamp is left as it is.
				if (!stamp.is(ModItems.STAMP.get()) || InkTools.stampDesign(stamp) != 0)
					return;

				StoredImage img = new StoredImage(STAMP_SIZE, STAMP_SIZE, StoredImage.FORMAT_BITMAP, packet.bits);
				// An invalid image is dropped without telling the player.
				if (!img.valid())
					return;
				int imageId = ImageStore.add(sp.server, img);
				// An id of zero or less is treated as a failed store, and the stamp stays blank.
				if (imageId <= 0)
					return;

				SolviTor.LOG.info("{} cut stamp design #{}", sp.getGameProfile().getName(), imageId);
				InkTools.setStampDesign(stamp, imageId);
				sp.serverLevel().playSound(null, sp.blockPosition(), ModSounds.ETCH.get(), SoundSource.PLAYERS, 0.6F,
						1.6F);
			});
		}
	}

	/** Presses the held stamp onto a sheet at the given position and rotation. */
	public record C2SStamp(SheetTarget target, int x, int y, int rotation) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<C2SStamp> TYPE = new CustomPacketPayload.Type<>(id("c2s_stamp"));

		public static final StreamCodec<RegistryFriendlyByteBuf, C2SStamp> STREAM_CODEC = StreamCodec.composite(
				SheetTarget.STREAM_CODEC, C2SStamp::target,
				ByteBufCodecs.VAR_INT, C2SStamp::x,
				ByteBufCodecs.VAR_INT, C2SStamp::y,
				ByteBufCodecs.VAR_INT, C2SStamp::rotation,
				C2SStamp::new);

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}

		public static void handle(C2SStamp packet, IPayloadContext ctx) {
			ctx.enqueueWork(() -> {
				if (!(ctx.player() instanceof ServerPlayer sp))
					return;
				ItemStack stamp = sp.getMainHandItem();
				// Design and ink are read before the item type check; the next condition rejects
				// every case where they don't apply.
				int design = InkTools.stampDesign(stamp);
				StampInk ink = InkTools.stampInk(stamp);
				// Printing needs a stamp that has a design and carries ink.
				if (!stamp.is(ModItems.STAMP.get()) || design == 0 || ink == null)
					return;

				// Position is clamped into range, so an x of -5 becomes 0 and an x of 1000 becomes
				// 680.
				int x = Math.max(0, Math.min(680, packet.x));
				int y = Math.max(0, Math.min(856, packet.y));
				// fewer charges left gives a fainter print
				int fade = Math.max(0, StampInk.CHARGES - ink.charges());

				PageData now = packet.target.read(sp);
				// A page already at MAX_STAMPS is refused with a message; a null page skips this
				// check.
				if (now != null && now.stamps().size() >= PageData.MAX_STAMPS) {
					sp.displayClientMessage(Component.translatable("message.glaidens_typography.stamp.full"), true);
					return;
				}

				// Rotation is normalized into 0..359, and each print gets its own random int from
				// the player's random source.
				StampMark mark = new StampMark(design, x, y, Math.floorMod(packet.rotation, 360), ink.color(),
						sp.getRandom().nextInt(), fade);
				if (packet.target.write(sp, page -> page.withStamp(mark))) {
					// One charge is spent only after the print was written.
					InkTools.setStampInk(stamp, new StampInk(ink.color(), ink.charges() - 1));
					sp.serverLevel().playSound(null, sp.blockPosition(), ModSounds.STAMP.get(), SoundSource.PLAYERS,
							0.8F, 1.0F);
				}
			});
		}
	}

	/** Whether the page can take another stroke, by stroke count and total stroke points. */
	public static boolean roomFor(PageData page) {
		// Both limits are strict, so a page at exactly MAX_STROKES strokes or MAX_STROKE_POINTS
		// points has no room.
		return page.strokes().size() < PageData.MAX_STROKES && page.strokePoints() < PageData.MAX_STROKE_POINTS;
	}
}
