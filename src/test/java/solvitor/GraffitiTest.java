/*
 * Tests graffiti: a spray can paints block faces, cut sheets act as stencils, posters, stickers
 * and pile tops take paint themselves, and sponges scrub it off. Most tests build a two-high stone
 * wall at base and aim at the south face of its top block. They read the server's stored face
 * cells through GraffitiData and check the client's dynamic paint textures. Other tests check that
 * paint survives a restart, follows chunk watching and is dropped with its block.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.entity.PosterEntity;
import solvitor.entity.StickerEntity;
import solvitor.block.SheetPileBlockEntity;
import solvitor.graffiti.FaceKey;
import solvitor.graffiti.GraffitiData;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.item.SheetItem;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;
import solvitor.page.PagePaint;
import solvitor.page.SheetShape;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J20–J23: spraying, paint on paper, the sponge, and paint kept and sent. */
class GraffitiTest extends Play {
    /** A two-high stone wall at base; the player's eye (y 1.62) meets the south face of its top at u 0.5, v 0.38. */
    private void wall() {
        // Flag 3 updates neighbours and sends the change to clients; one tick lets the client see
        // both blocks.
        world().setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        world().setBlock(base.above(), Blocks.STONE.defaultBlockState(), 3);
        tick(1);
    }

    /** Holds use with what is in the main hand for n ticks, then lets go. */
    private static void spray(int ticks) {
        // Use starts on the client's player and is released after the given number of ticks, so
        // the can sprays once per tick in between.
        host.mc.gameMode.useItem(me(), InteractionHand.MAIN_HAND);
        tick(ticks);
        host.mc.gameMode.releaseUsingItem(me());
        tick(1);
    }

    private static ItemStack can(int rgb) {
        ItemStack can = new ItemStack(ModItems.SPRAY_CAN.get());
        InkTools.setInkColor(can, rgb);
        return can;
    }

    /** Paints the wall's top face with a can of this colour, held still for n ticks. */
    private void painted(int rgb, int ticks) {
        wall();
        hold(can(rgb));
        spray(ticks);
    }

    private int[] face(BlockPos pos) {
        // Reads the south face of a block from the server's saved graffiti data; null means that
        // face has no paint.
        return GraffitiData.get(world()).face(FaceKey.of(pos, Direction.SOUTH, 0));
    }

    /** The cell under the player's aim on the wall's top face. */
    private int aimed() {
        int[] px = face(base.above());
        // The face is 32 cells wide: aim u 0.5 gives column 16, and v 0.38 gives row 12 (0.38 × 32
        // is 12.16); an unpainted face reads as 0.
        return px == null ? 0 : px[12 * 32 + 16];
    }

    /** Whether the client shows a paint face texture (filled and uploaded) with this colour at the aimed cell. */
    private static boolean shown(int rgb) {
        // Swaps the red and blue bytes and adds full alpha to compare against the texture's pixel
        // layout; 0xD02010 becomes 0xFF1020D0.
        int abgr = 0xFF000000 | (rgb & 0xFF00) | (rgb >> 16 & 0xFF) | (rgb & 0xFF) << 16;
        return host.mc.getTextureManager().textures().entrySet().stream().anyMatch(e ->
                e.getKey().getPath().startsWith("dynamic/paint_") && e.getValue() instanceof DynamicTexture d
                        && d.uploads > 1 && d.getPixels() != null && d.getPixels().getPixelRGBA(16, 12) == abgr);
    }

    /** Right-clicks the wall's top south face at height v (0 top, 1 bottom) with the main hand. */
    private void rub(double v) {
        // The top block's upper edge is at base y + 2, so subtracting v moves down the face; z + 1
        // is the plane of the south face.
        Vec3 at = new Vec3(base.getX() + 0.5, base.getY() + 2 - v, base.getZ() + 1);
        host.mc.gameMode.useItemOn(me(), InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.SOUTH, base.above(), false));
        tick(2);
    }

    @Test
    void holdingACanPaintsTheWallDripsAndShowsIt() {
        painted(0xD02010, 80);
        // Stored cells carry full alpha on top of the can's colour.
        assertEquals(0xFFD02010, aimed());
        // Eighty ticks held still let the paint run down past the top block onto base.
        assertNotNull(face(base), "held still, the paint ran down onto the block below");
        assertEquals(80, sp().getMainHandItem().getDamageValue(), "one use a tick");
        assertTrue(shown(0xD02010), "the client built the face's texture");
    }

    @Test
    void aStencilKeepsPaintOffAndTheCanWearsOut() {
        // a cut piece 30 × 34 sheet pixels (about 0.12 × 0.14 blocks), centred on the aim
        boolean[] mask = new boolean[SheetShape.MW * SheetShape.MH];
        // A mask of 60 by 68 cells marks the piece's shape, set in the sheet's shape grid.
        for (int y = 180; y < 248; y++) for (int x = 140; x < 200; x++) mask[y * SheetShape.MW + x] = true;
        ItemStack piece = new ItemStack(ModItems.TYPED_SHEET.get());
        SheetItem.setPage(piece, PageData.EMPTY.withShape(SheetShape.encode(mask)));
        hold(InteractionHand.OFF_HAND, piece);
        ItemStack can = can(0x20A040);
        // Five uses are left, so spraying for ten ticks wears the can out.
        can.setDamageValue(can.getMaxDamage() - 5);
        wall();
        hold(can);
        spray(10);
        assertNotNull(face(base.above()), "paint lands around the piece");
        assertEquals(0, aimed(), "but not under it");
        assertTrue(sp().getMainHandItem().is(ModItems.EMPTY_SPRAY_CAN.get()), "a used-up can leaves an empty can");
        assertTrue(me().getMainHandItem().is(ModItems.EMPTY_SPRAY_CAN.get()));
        // a creative player's can does not wear
        sp().getAbilities().instabuild = true;
        hold(can(0x20A040));
        // Looking up at -60 starts the pull where it hits no wall; both sides are then levelled so
        // the spray meets the wall mid-pull.
        me().setXRot(-60);
        host.mc.gameMode.useItem(me(), InteractionHand.MAIN_HAND);
        tick(3);
        me().setXRot(0);
        sp().setXRot(0);
        tick(7);
        host.mc.gameMode.releaseUsingItem(me());
        tick(1);
        sp().getAbilities().instabuild = false;
        assertEquals(0, sp().getMainHandItem().getDamageValue());
        assertEquals(0, aimed(), "a pull begun in the air takes the stencil where it meets the wall");
    }

    /** The painted cells of a page. */
    private static long paint(ItemStack sheet) {
        int[] px = PagePaint.decode(SheetTarget.pageOf(sheet).paint());
        // Counts the page cells that hold the can colour used in the poster and sticker tests,
        // with full alpha.
        return java.util.Arrays.stream(px).filter(c -> c == 0xFF3050E0).count();
    }

    @Test
    void sprayingAPosterPaintsItsPageNotTheWall() {
        wall();
        hold(new ItemStack(Items.PAPER));
        // Using paper on the wall's face hangs a poster there, which then lies in the line of the
        // spray.
        useOn(base.above(), Direction.SOUTH);
        hold(can(0x3050E0));
        spray(10);
        AABB around = new AABB(base).inflate(3);
        PosterEntity poster = world().getEntitiesOfClass(PosterEntity.class, around).get(0);
        assertTrue(paint(poster.getSheet()) > 0, "the poster's page is painted");
        assertNull(face(base.above()), "the wall behind it is not");
        PosterEntity seen = client().getEntitiesOfClass(PosterEntity.class, around).get(0);
        // The client's copy of the poster shows the same number of painted cells as the server's.
        assertEquals(paint(poster.getSheet()), paint(seen.getSheet()), "the client's poster shows it");
    }

    @Test
    void stickersAndPileTopsTakePaintToo() {
        wall();
        ItemStack sticker = new ItemStack(ModItems.TYPED_SHEET.get());
        SheetItem.setPage(sticker, PageData.EMPTY.withKind(PageData.STICKER));
        hold(sticker);
        useOn(base.above(), Direction.SOUTH);
        hold(can(0x3050E0));
        spray(5);
        AABB around = new AABB(base).inflate(3);
        StickerEntity st = world().getEntitiesOfClass(StickerEntity.class, around).get(0);
        assertTrue(paint(st.sheet()) > 0, "the sticker is painted");
        assertNull(face(base.above()), "not the wall under it");

        // Sneaking with two sheets of paper starts a pile on the ground one block south, then adds
        // a second sheet to it.
        BlockPos pile = base.offset(0, 0, 1);
        sneak(true);
        hold(new ItemStack(Items.PAPER, 2));
        useOn(pile.below());
        useOn(pile);
        sneak(false);
        // Looking down at 60 on both sides aims the spray at the pile's top.
        me().setXRot(60);
        sp().setXRot(60);
        hold(can(0x3050E0));
        spray(5);
        SheetPileBlockEntity be = (SheetPileBlockEntity) world().getBlockEntity(pile);
        assertEquals(2, be.count());
        assertTrue(paint(be.top()) > 0, "the top sheet of the pile is painted");
        assertNull(GraffitiData.get(world()).face(FaceKey.of(pile.below(), Direction.UP, 0)), "not the ground under it");
    }

    @Test
    void aSpongeScrubsThePaint() {
        painted(0xE0C020, 10);
        hold(new ItemStack(Items.SPONGE));
        // Cleared first, so only the wipe itself can set the swing.
        me().swinging = false;
        rub(0.38);
        assertEquals(0, aimed(), "scrubbed off");
        assertTrue(me().swinging, "the client predicted the wipe");
        assertFalse(shown(0xE0C020), "and shows it gone");
    }

    @Test
    void aWetSpongeReachesFartherThanADryOne() {
        painted(0xC040C0, 10);
        hold(new ItemStack(Items.SPONGE));
        rub(0.68); // 0.3 below the aimed cell: more than a dry sponge's 0.2
        assertEquals(0xFFC040C0, aimed());
        hold(new ItemStack(Items.WET_SPONGE));
        rub(0.68); // less than a wet one's 0.45
        assertEquals(0, aimed());
    }

    @Test
    void paintIsKeptAcrossARestartAndSentWithItsChunk() {
        painted(0x40C0C0, 10);
        // After the restart the face is read from the saved level, and the client gets it again
        // with the chunk.
        restart();
        assertEquals(0xFF40C0C0, aimed(), "saved with the level");
        assertTrue(shown(0x40C0C0), "sent to the player when the chunk is watched");
    }

    @Test
    void walkingAwayDropsThePaintAndComingBackSendsIt() {
        painted(0x8080F0, 10);
        // Moving 300 blocks away leaves the chunk unwatched; coming back at dx 0 must send the
        // paint again.
        for (int dx : new int[]{300, 0}) {
            sp().setPos(base.getX() + 0.5 + dx, 0, base.getZ() + 2.5);
            me().setPos(sp().getX(), 0, sp().getZ());
            tick(2);
            assertEquals(dx == 0, shown(0x8080F0), "shown only while its chunk is watched");
        }
    }

    @Test
    void paintGoesWithItsBlock() {
        painted(0xF08040, 10);
        // Breaking the block the normal way drops its paint at once.
        assertTrue(host.mc.gameMode.destroyBlock(base.above()));
        tick(2);
        assertNull(face(base.above()), "breaking the block drops its paint");
        assertFalse(shown(0xF08040));
        // paint left on a spot whose block went some other way is cleared when a block is placed there
        painted(0xF08040, 10);
        // Removing the block directly bypasses breaking, so its paint stays until a block is
        // placed on the spot.
        world().removeBlock(base.above(), false);
        tick(1);
        assertNotNull(face(base.above()));
        place(Blocks.STONE, base.above());
        assertNull(face(base.above()));
    }
}
