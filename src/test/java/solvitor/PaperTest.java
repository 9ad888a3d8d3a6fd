/*
 * Tests paper in the world and on screen. A held sheet opens a zoomable, pannable page view, and
 * its tooltip draws the page in a machine's screen. Paper and sheets hang as posters on walls and
 * ceilings, and poster tiles show their whole poster. Sneaking onto a block's top builds sheet
 * piles that can be read, taken from and broken. The helpers build sheets, list nearby posters and
 * dropped items within four blocks of base, and click entities the way the game does.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.block.SheetPileBlock;
import solvitor.client.PosterViewScreen;
import solvitor.client.SheetScreen;
import solvitor.client.SheetTooltipRenderer;
import solvitor.entity.PosterEntity;
import solvitor.init.ModBlocks;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.page.PageData;
import solvitor.page.Tile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

/** J11 reading a sheet, J12 posters, J13 sheet piles. */
class PaperTest extends Play {

    @Test
    void usingASheetOpensItToZoomAndPanAndItsTooltipShowsThePage() {
        // The same sheet is used again further down, copied into the hotbar for the tooltip check.
        ItemStack hello = sheet(PageData.sanitized(List.of("Hello"), 0x1E1C1A), 1);
        hold(hello);
        use();
        assertInstanceOf(SheetScreen.class, screen());
        assertTrue(shown().contains("Hello") && shown().contains("Zoom: 100%"), shown());
        // 480, 270 is the middle of the 960 by 540 test screen, where the page is.
        host.mc.mouseHandler.moveTo(480, 270);
        host.mc.mouseHandler.scroll(2);
        tick(1);
        assertTrue(shown().contains("Zoom: 156%"), shown());
        // A drag while zoomed pans the page and does not close it.
        host.mc.mouseHandler.drag(480, 270, 400, 200, 0, 4);
        tick(1);
        assertInstanceOf(SheetScreen.class, screen(), "a pan is not a click");
        // A plain click closes the view, and the sheet stays in the hand.
        click(480, 270);
        assertNull(screen());
        assertEquals(1, sp().getMainHandItem().getCount());

        // Hovered in a machine's screen, the sheet's tooltip draws its page.
        sp().getInventory().setItem(1, hello.copy());
        place(ModItems.DIE_CUTTER.get(), base);
        useOn(base, Direction.SOUTH);
        // Hotbar slot 1 lies at 8 + 18 in the centred 176 by 206 panel, in the row at 124 + 58;
        // adding 8 hovers over its middle.
        host.mc.mouseHandler.moveTo((960 - 176) / 2 + 8 + 18 + 8, (540 - 206) / 2 + 124 + 58 + 8);
        tick(1);
        assertInstanceOf(SheetTooltipRenderer.class, host.mc.lastGui.tooltipImages.get(0));
        // The tooltip quotes the first line inside curly quotation marks.
        assertTrue(host.mc.lastGui.tooltips.get(0).contains("\u201cHello\u201d"), host.mc.lastGui.tooltips.toString());
        assertTrue(shown().contains("Hello"), shown());
    }

    @Test
    void zoomStaysBetweenOneAndSixTimesAndOnlyAZoomedPagePans() {
        hold(sheet(PageData.sanitized(List.of("Hello"), 0x1E1C1A), 1));
        use();
        host.mc.mouseHandler.moveTo(300, 200);
        // Scrolling out at 100% leaves the zoom at its lowest.
        host.mc.mouseHandler.scroll(-1);
        tick(1);
        assertTrue(shown().contains("Zoom: 100%"), shown());
        // Twenty notches in stop at the 600% ceiling, and twenty out come back to 100%.
        host.mc.mouseHandler.scroll(20);
        tick(1);
        assertTrue(shown().contains("Zoom: 600%"), shown());
        host.mc.mouseHandler.scroll(-20);
        tick(1);
        assertTrue(shown().contains("Zoom: 100%"), shown());
        host.mc.mouseHandler.drag(300, 200, 200, 100, 0, 4);
        tick(1);
        assertNull(screen(), "at 1x a drag is a click, which closes the sheet");
    }

    @Test
    void paperAndSheetsHangOnWallsAndCeilingsAndComeDownAgain() {
        place(Blocks.STONE, base);
        world().setBlock(base.above(2), Blocks.STONE.defaultBlockState(), 3); // a ceiling
        hold(new ItemStack(Items.PAPER, 2));
        // Only one sheet of the two is hung, and the poster appears in the block space in front of
        // the south face.
        useOn(base, Direction.SOUTH);
        assertEquals(1, sp().getMainHandItem().getCount());
        PosterEntity wall = poster(base.south());
        assertEquals(Direction.SOUTH, wall.getDirection());
        assertTrue(wall.getSheet().is(Items.PAPER));

        hold(sheet(PageData.sanitized(List.of("Hello"), 0x1E1C1A), 1));
        // Hanging on a ceiling needs sneaking; the poster sits in the air block under the ceiling.
        sneak(true);
        useOn(base.above(2), Direction.DOWN);
        sneak(false);
        PosterEntity ceiling = poster(base.above());
        assertEquals(Direction.DOWN, ceiling.getDirection());
        assertTrue(sp().getMainHandItem().isEmpty());

        // The entity is clicked on the client, which sends the interaction to the server.
        rightClick(client().getEntity(ceiling.getId()));
        assertInstanceOf(SheetScreen.class, screen());
        assertTrue(shown().contains("Hello"), shown());
        host.mc.setScreen(null);

        // A sneaking right-click takes the poster down into the empty hand.
        sneak(true);
        rightClick(client().getEntity(ceiling.getId()));
        sneak(false);
        assertTrue(ceiling.isRemoved());
        assertEquals("Hello", taken());

        // Hitting a poster removes it and drops its paper as an item.
        host.mc.gameMode.attack(me(), client().getEntity(wall.getId()));
        tick(1);
        assertTrue(wall.isRemoved());
        assertTrue(dropped().stream().anyMatch(s -> s.is(Items.PAPER)));
    }

    @Test
    void aTileShowsTheNeighbouringTilesOfItsPoster() {
        place(Blocks.STONE, base);
        place(Blocks.STONE, base.east());
        // Two tiles of the same 2 by 1 poster are hung side by side, at x 0 and 1.
        hold(tile(0));
        useOn(base, Direction.SOUTH);
        hold(tile(1));
        useOn(base.east(), Direction.SOUTH);
        Entity left = client().getEntity(poster(base.south()).getId());
        rightClick(left);
        assertInstanceOf(PosterViewScreen.class, screen());
        assertTrue(shown().contains("Whole poster, 2 \u00d7 1"), shown());
        host.mc.setScreen(null);

        hold(ItemStack.EMPTY);
        sneak(true);
        // With the right-hand tile taken down, the left one reports that only one sheet of two is
        // up.
        rightClick(client().getEntity(poster(base.east().south()).getId()));
        sneak(false);
        rightClick(left);
        assertTrue(shown().contains("1 of 2 sheets up"), shown());
    }

    @Test
    void postersRefuseCeilingsWithoutSneakingTakenSpotsAndMachinesAndFallWithTheirWall() {
        place(Blocks.STONE, base);
        world().setBlock(base.above(2), Blocks.STONE.defaultBlockState(), 3); // a ceiling
        hold(sheet(PageData.sanitized(List.of("Hello"), 0x1E1C1A), 3));
        // Without sneaking, the ceiling refuses the sheet.
        useOn(base.above(2), Direction.DOWN);
        assertEquals(0, posters().size());
        useOn(base, Direction.SOUTH);
        // The second use on the same face is refused, so only one of the three sheets is used up.
        useOn(base, Direction.SOUTH);
        assertEquals(1, posters().size(), "one poster per spot");
        assertEquals(2, sp().getMainHandItem().getCount());

        place(ModItems.DIE_CUTTER.get(), base.west());
        hold(new ItemStack(Items.PAPER));
        // Paper used on the die cutter opens its screen instead of hanging; the screen is closed
        // after.
        useOn(base.west(), Direction.SOUTH);
        assertEquals(1, posters().size(), "paper leaves a machine alone");
        host.mc.setScreen(null);

        host.mc.gameMode.destroyBlock(base);
        // The wait of 101 ticks gives the poster time to notice it lost its wall and drop its
        // sheet.
        tick(101);
        assertEquals(0, posters().size());
        assertTrue(dropped().stream().anyMatch(s -> s.is(ModItems.TYPED_SHEET.get())));
    }

    @Test
    void sneakClickingTheTopOfABlockPilesSheetsToTakeReadAndDrop() {
        BlockPos pile = base;
        sneak(true);
        hold(sheet(PageData.sanitized(List.of("One"), 0x1E1C1A), 1));
        // Sneaking onto the top of the block below starts the pile at base with the first sheet;
        // later sneaking uses on the pile add to it.
        useOn(pile.below());
        hold(new ItemStack(Items.PAPER));
        useOn(pile);
        hold(sheet(PageData.sanitized(List.of("Two"), 0x1E1C1A), 1));
        useOn(pile);
        assertEquals(3, world().getBlockState(pile).getValue(SheetPileBlock.SHEETS));

        sneak(false);
        // A plain use on the pile opens the top sheet, which is the last one added.
        useOn(pile);
        assertInstanceOf(SheetScreen.class, screen());
        assertTrue(shown().contains("Two"), shown());
        host.mc.setScreen(null);

        sneak(true);
        // A sneaking use with an empty hand takes the top sheet, leaving two.
        useOn(pile);
        sneak(false);
        assertEquals("Two", taken());
        assertEquals(2, world().getBlockState(pile).getValue(SheetPileBlock.SHEETS));

        host.mc.gameMode.destroyBlock(pile);
        tick(1);
        assertTrue(world().getBlockState(pile).isAir());
        List<ItemStack> drops = dropped();
        // Breaking the pile drops each remaining sheet separately, with its own page.
        assertEquals(2, drops.size());
        assertTrue(drops.stream().anyMatch(s -> s.is(Items.PAPER)));
        assertTrue(drops.stream().anyMatch(s -> "One".equals(s.getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY).firstLine())));

        // the machines drop themselves by their loot tables
        for (Item machine : List.of(ModItems.TYPEWRITER.get(), ModItems.COMPOSING_CASE.get(), ModItems.DIE_CUTTER.get(),
                ModItems.PRINTING_PRESS.get(), ModItems.ETCHING_TABLE.get())) {
            place(machine, pile);
            host.mc.gameMode.destroyBlock(pile);
            tick(1);
            assertTrue(dropped().stream().anyMatch(s -> s.is(machine)), machine.toString());
        }
    }

    @Test
    void aFullPileStartsAnotherAboveAndTheLastSheetTakenClearsIt() {
        hold(sheet(PageData.sanitized(List.of("Hello"), 0x1E1C1A), 1));
        // Without sneaking, the sheet does nothing on the ground.
        useOn(base.below());
        assertTrue(world().getBlockState(base).isAir(), "a pile needs sneaking");

        hold(new ItemStack(Items.PAPER, 64));
        sneak(true);
        // The first use starts the pile on the ground, and the other 63 add to it, reaching 64.
        for (int i = 0; i < 64; i++) useOn(i == 0 ? base.below() : base);
        assertEquals(64, world().getBlockState(base).getValue(SheetPileBlock.SHEETS));
        hold(new ItemStack(Items.PAPER));
        // A full pile of 64 starts a new pile in the block above.
        useOn(base);
        assertEquals(64, world().getBlockState(base).getValue(SheetPileBlock.SHEETS));
        assertEquals(1, world().getBlockState(base.above()).getValue(SheetPileBlock.SHEETS));

        // Still sneaking, a use on the one-sheet pile takes its sheet and clears the block,
        // leaving the full pile below.
        useOn(base.above());
        assertTrue(sp().getMainHandItem().is(Items.PAPER));
        assertTrue(world().getBlockState(base.above()).isAir());
        assertTrue(world().getBlockState(base).is(ModBlocks.SHEET_PILE.get()));
    }

    private static ItemStack sheet(PageData page, int count) {
        ItemStack s = new ItemStack(ModItems.TYPED_SHEET.get(), count);
        s.set(ModDataComponents.PAGE.get(), page);
        return s;
    }

    /** The first line of the sheet the player took into the main hand. */
    private static String taken() {
        // Also checks that exactly one sheet was taken.
        ItemStack s = sp().getMainHandItem();
        assertEquals(1, s.getCount());
        return s.get(ModDataComponents.PAGE.get()).firstLine();
    }

    private static ItemStack tile(int x) {
        // A tile of a 2 by 1 poster at column x, row 0.
        return sheet(PageData.EMPTY.withTile(new Tile(7, 2, 1, x, 0)), 1);
    }

    /** Everything drawn as text in the last frame. */
    private static String shown() {
        // Joined with no separator, so a check can match text that was drawn in pieces.
        return String.join("", host.mc.lastGui.texts);
    }

    /** Right-clicks an entity as the game does: interactAt, then interact if that did nothing. */
    private static void rightClick(Entity e) {
        EntityHitResult hit = new EntityHitResult(e, e.position());
        // interact is only tried when interactAt does not consume the action, in the same order
        // the game uses.
        if (!host.mc.gameMode.interactAt(me(), e, hit, InteractionHand.MAIN_HAND).consumesAction())
            host.mc.gameMode.interact(me(), e, InteractionHand.MAIN_HAND);
        tick(1);
    }

    private List<PosterEntity> posters() {
        // Searches a box reaching four blocks around base, enough for every spot these tests use.
        return world().getEntitiesOfClass(PosterEntity.class, new AABB(base).inflate(4));
    }

    private PosterEntity poster(BlockPos at) {
        return posters().stream().filter(p -> p.getPos().equals(at)).findFirst().orElseThrow();
    }

    private List<ItemStack> dropped() {
        return world().getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(4)).stream()
                .map(ItemEntity::getItem).toList();
    }
}
