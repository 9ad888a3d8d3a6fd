/*
 * Identifies a sheet by its kind plus either a poster's entity id or a packed block position, and
 * encodes it for packets. read and write resolve the target in the player's world each time.
 * Posters and piles must lie within a squared distance of 36 of the player. write applies a page
 * change and puts a freshly built typed sheet back where the old one was.
 */
package solvitor.network;

import solvitor.block.SheetPileBlockEntity;
import solvitor.entity.PosterEntity;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.page.PageData;

import io.netty.buffer.ByteBuf;

import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Which sheet a pen, stamp or scissors acts on: the offhand sheet, a poster, or the top of a sheet pile. */
public record SheetTarget(int kind, int entityId, long pos) {
	/**
	 * Kind values; read and write treat any kind other than OFFHAND or PILE as a poster.
	 */
	public static final int OFFHAND = 0;
	public static final int POSTER = 1;
	public static final int PILE = 2;

	/** Squared reach for reads and writes on posters and piles. */
	private static final double MAX_REACH_SQR = 36.0;

	public static final StreamCodec<ByteBuf, SheetTarget> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, SheetTarget::kind,
			ByteBufCodecs.VAR_INT, SheetTarget::entityId,
			ByteBufCodecs.VAR_LONG, SheetTarget::pos,
			SheetTarget::new);

	/**
	 * entityId and pos are unused for this kind and left at 0.
	 */
	public static SheetTarget offhand() {
		return new SheetTarget(OFFHAND, 0, 0);
	}

	public static SheetTarget pile(BlockPos at) {
		return new SheetTarget(PILE, 0, at.asLong());
	}

	/**
	 * Reach is measured to the block's center; beyond it, or with no pile block entity at that
	 * position, the result is null.
	 */
	private @Nullable SheetPileBlockEntity pile(Player player) {
		BlockPos at = BlockPos.of(pos);
		if (player.distanceToSqr(Vec3.atCenterOf(at)) > MAX_REACH_SQR)
			return null;
		return player.level().getBlockEntity(at) instanceof SheetPileBlockEntity be ? be : null;
	}

	public static SheetTarget poster(PosterEntity poster) {
		return new SheetTarget(POSTER, poster.getId(), 0);
	}

	/** The page on a stack, or an empty page if it has none. */
	public static PageData pageOf(ItemStack stack) {
		// A stack with no page component reads as PageData.EMPTY, for example plain paper.
		return stack.getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY);
	}

	/**
	 * Returns null when the offhand holds neither a typed sheet nor paper, when the pile is
	 * missing, out of reach or empty, or when the poster is missing, dead or out of reach.
	 */
	public @Nullable PageData read(Player player) {
		if (kind == OFFHAND) {
			ItemStack stack = player.getOffhandItem();
			return stack.is(ModItems.TYPED_SHEET.get()) || stack.is(Items.PAPER) ? pageOf(stack) : null;
		} else if (kind == PILE) {
			SheetPileBlockEntity be = pile(player);
			return be != null && !be.top().isEmpty() ? pageOf(be.top()) : null;
		} else {
			PosterEntity poster = poster(player.level());
			return poster != null && poster.distanceToSqr(player) <= MAX_REACH_SQR ? pageOf(poster.getSheet()) : null;
		}
	}

	private @Nullable PosterEntity poster(Level level) {
		// Looks the poster up by its entity id in the player's level; a dead poster counts as
		// missing.
		return level.getEntity(entityId) instanceof PosterEntity poster && poster.isAlive() ? poster : null;
	}

	/**
	 * Returns true only if the change was applied and stored. It uses the same checks as read, so
	 * the two agree on which targets are reachable.
	 */
	public boolean write(ServerPlayer player, UnaryOperator<PageData> change) {
		if (kind == OFFHAND) {
			ItemStack held = player.getOffhandItem();
			if (!held.is(ModItems.TYPED_SHEET.get()) && !held.is(Items.PAPER))
				return false;
			// The result is always a typed sheet, so writing on paper turns that paper into a
			// typed sheet.
			ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
			sheet.set(ModDataComponents.PAGE.get(), change.apply(pageOf(held)));
			// A single sheet is replaced in place; from a larger stack one is taken off, and the
			// changed sheet goes to the inventory or is dropped.
			if (held.getCount() == 1) {
				player.setItemInHand(InteractionHand.OFF_HAND, sheet);
			} else {
				held.shrink(1);
				if (!player.addItem(sheet))
					player.drop(sheet, false);
			}
			return true;
		} else if (kind == PILE) {
			SheetPileBlockEntity be = pile(player);
			if (be != null && !be.top().isEmpty()) {
				ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
				sheet.set(ModDataComponents.PAGE.get(), change.apply(pageOf(be.top())));
				// The pile's top sheet is swapped for the changed copy.
				be.replaceTop(sheet);
				return true;
			}
			return false;
		} else {
			PosterEntity poster = poster(player.level());
			if (poster != null && poster.distanceToSqr(player) <= MAX_REACH_SQR) {
				ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
				sheet.set(ModDataComponents.PAGE.get(), change.apply(pageOf(poster.getSheet())));
				// The poster's sheet is swapped for the changed copy.
				poster.replaceSheet(sheet);
				return true;
			}
			return false;
		}
	}
}
