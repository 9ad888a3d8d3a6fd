/*
 * Drives a client and a server through sticker paper: sticking it on stone, on a hanging poster
 * and on another sticker, turning it with Ctrl+scroll, reading it, and knocking or pulling it off.
 * Each test places stone at base and gives the player stacks built by sticker(). It then acts
 * through the client's game mode and mouse handler, ticking so the server can react before
 * entities within three blocks of base are read back. The turn angle is held in StickerEntity.AIM,
 * keyed by the player's UUID, and lasts beyond a single test, so any test that turns it must also
 * turn it back.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.client.SheetScreen;
import solvitor.entity.PosterEntity;
import solvitor.entity.StickerEntity;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.page.PageData;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J14: sticker paper stuck on blocks, posters and stickers, turned with Ctrl+scroll. */
class StickerTest extends Play {

    @Test
    void aStickerSticksAtTheTurnedAngleReadsAndComesOffCrumpled() {
        place(Blocks.STONE, base);
        hold(sticker(2));
        ctrlScroll(1);
        // Each Ctrl+scroll step adds 15 degrees, wrapped at 360: from an aim of 15 the second step
        // lands on 30, and from 345 it lands on 0.
        int turned = (aim() + 15) % 360;
        ctrlScroll(1);
        assertEquals("Sticker turned to " + turned + "\u00b0", lastMessage());
        useOn(base, Direction.SOUTH);
        ctrlScroll(-1); // the turn is the client's until logout: set it back for later tests
        ctrlScroll(-1);
        // Sticking used up one of the two stickers.
        assertEquals(1, sp().getMainHandItem().getCount());
        StickerEntity s = stickers().get(0);
        assertEquals(Direction.SOUTH, s.face());
        assertEquals(turned, s.angle());
        assertTrue(s.page().isSticker());

        hold(ItemStack.EMPTY);
        rightClick(s, s.position());
        assertInstanceOf(SheetScreen.class, screen());
        assertTrue(String.join("", host.mc.lastGui.texts).contains("Hi"));
        host.mc.setScreen(null);

        // Attacking the client twin knocks the sticker off, and it drops as a crumpled page that
        // keeps its first line.
        host.mc.gameMode.attack(me(), client().getEntity(s.getId()));
        tick(1);
        assertTrue(s.isRemoved());
        PageData drop = world().getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(3)).get(0)
                .getItem().get(ModDataComponents.PAGE.get());
        assertEquals(PageData.CRUMPLED, drop.kind());
        assertEquals("Hi", drop.firstLine());

        // The single sticker is used up, so the hand is empty; sneak + right-click then pulls the
        // sticker off into that hand, crumpled, instead of dropping it.
        hold(sticker(1));
        useOn(base, Direction.SOUTH);
        sneak(true);
        rightClick(stickers().get(0), stickers().get(0).position());
        assertEquals(PageData.CRUMPLED, sp().getMainHandItem().get(ModDataComponents.PAGE.get()).kind());
        assertTrue(stickers().isEmpty());
    }

    @Test
    void aStickerSticksOntoAPosterAndOntoAnotherSticker() {
        place(Blocks.STONE, base);
        ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
        // A typed sheet without the sticker kind hangs as a poster rather than sticking.
        sheet.set(ModDataComponents.PAGE.get(), PageData.sanitized(List.of("Bill"), 0x1E1C1A));
        hold(sheet);
        useOn(base, Direction.SOUTH);
        PosterEntity poster = world().getEntitiesOfClass(PosterEntity.class, new AABB(base).inflate(3)).get(0);

        hold(sticker(2));
        // Aims at a point on the poster's front, 1/64 out along +Z; the sticker must end up in
        // front of the poster's box.
        rightClick(poster, poster.position().add(0.2, 0.1, 1 / 64.0));
        StickerEntity first = stickers().get(0);
        assertEquals(Direction.SOUTH, first.face());
        assertTrue(first.getZ() > poster.getBoundingBox().maxZ);

        // Clicking at the first sticker's own position stacks a second one on it, further out
        // along Z and at the same X.
        rightClick(first, first.position());
        assertEquals(2, stickers().size());
        StickerEntity top = stickers().stream().max(Comparator.comparingDouble(Entity::getZ)).orElseThrow();
        assertNotSame(first, top, "the new sticker lies on the old one");
        assertEquals(first.getX(), top.getX(), 1e-9);
        // Both stickers were used, so nothing is left in hand.
        assertTrue(sp().getMainHandItem().isEmpty());
    }

    @Test
    void turningNeedsCtrlWrapsRoundAndSneakingHangsStickerPaperAsAPoster() {
        place(Blocks.STONE, base);
        hold(sticker(2));
        int before = aim();
        // A plain scroll only moves the hotbar selection, here to slot 8; the scroll back restores
        // it before the angle tests.
        host.mc.mouseHandler.scroll(1);
        tick(1);
        assertEquals(before, aim(), "without Ctrl the wheel moves the hotbar");
        assertEquals(8, me().getInventory().selected);
        host.mc.mouseHandler.scroll(-1);
        tick(1);
        // One step is taken first so the loop below does not stop at once when the aim starts at
        // 0; 24 steps of 15 cover the full 360 degrees.
        ctrlScroll(1);
        for (int i = 0; i < 24 && aim() != 0; i++) ctrlScroll(1);
        // Turning back from 0 wraps to 345.
        ctrlScroll(-1);
        assertEquals(345, aim());
        assertEquals("Sticker turned to 345\u00b0", lastMessage());
        // Brings the aim back to 0 for later tests.
        ctrlScroll(1);

        // Sneaking while using sticker paper on a block hangs it as a poster, and the poster's
        // sheet keeps the sticker kind.
        sneak(true);
        useOn(base, Direction.SOUTH);
        sneak(false);
        assertTrue(stickers().isEmpty());
        PosterEntity poster = world().getEntitiesOfClass(PosterEntity.class, new AABB(base).inflate(3)).get(0);
        assertTrue(pageOf(poster.getSheet()).isSticker());
    }

    @Test
    void aStickerFallsOffCrumpledWhenItsBlockGoes() {
        place(Blocks.STONE, base);
        hold(sticker(1));
        useOn(base, Direction.SOUTH);
        assertEquals(1, stickers().size());
        // Once the block under it is gone, the sticker falls off as a crumpled page item near
        // base; the check waits 21 ticks.
        host.mc.gameMode.destroyBlock(base);
        tick(21);
        assertTrue(stickers().isEmpty());
        assertTrue(world().getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(3)).stream()
                .anyMatch(e -> PageData.CRUMPLED == pageOf(e.getItem()).kind()));
    }

    private static PageData pageOf(ItemStack s) {
        // Stacks without a page give PageData.EMPTY, so kind() can be read on any item.
        return s.getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY);
    }

    private static ItemStack sticker(int count) {
        ItemStack s = new ItemStack(ModItems.TYPED_SHEET.get(), count);
        // Typed sheets holding "Hi" in ink 0x1E1C1A and marked as stickers; count lets a test keep
        // one back for a second use.
        s.set(ModDataComponents.PAGE.get(), PageData.sanitized(List.of("Hi"), 0x1E1C1A).withKind(PageData.STICKER));
        return s;
    }

    /** The angle the server will stick at. */
    private static int aim() {
        // Reads the server-side map straight from the test; a player who has never turned reads as
        // 0.
        return StickerEntity.AIM.getOrDefault(sp().getUUID(), 0);
    }

    private static void ctrlScroll(double delta) {
        // Holds Ctrl for this one scroll only, then releases it so later plain scrolls still move
        // the hotbar; the tick lets the new angle show in aim() and lastMessage().
        host.mc.keyboardHandler.setModifiers(false, true);
        host.mc.mouseHandler.scroll(delta);
        host.mc.keyboardHandler.setModifiers(false, false);
        tick(1);
    }

    /** Right-clicks a (server) entity's client twin at a point, as the game does: interactAt, then interact. */
    private static void rightClick(Entity server, Vec3 at) {
        // The client copy shares the server entity's id, which is how the click reaches the right
        // sticker or poster.
        Entity e = client().getEntity(server.getId());
        if (!host.mc.gameMode.interactAt(me(), e, new EntityHitResult(e, at), InteractionHand.MAIN_HAND).consumesAction())
            host.mc.gameMode.interact(me(), e, InteractionHand.MAIN_HAND);
        tick(1);
    }

    private List<StickerEntity> stickers() {
        // Every sticker within three blocks of base, as the server world sees it.
        return world().getEntitiesOfClass(StickerEntity.class, new AABB(base).inflate(3));
    }
}
