/*
 * Drives the printing press by world clicks and through its container screen. Supplies are clicked
 * in with `useOn` or carried between slots with `clickSlot`, and the lever is dragged with `pull`.
 * Results are read from the press block entity's slots and counters. Screen positions assume a 232
 * by 248 menu centred on screen. The tests cover printing over a loaded sheet and on fresh paper,
 * the message each missing supply gives, and poster tiles taking turns until the output tray
 * cannot take another.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import solvitor.block.PrintingPressBlockEntity;
import solvitor.cape.GlaidenCape;
import solvitor.client.PrintingPressScreen;
import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.init.ModBlocks;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;
import solvitor.page.PageData;
import solvitor.page.Tile;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Host;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class PressTest extends Play {
    /** Hotbar slot 0 in the press menu. */
    private static final int HOTBAR0 = PrintingPressBlockEntity.SLOTS + 27;

    private static ItemStack sheet(int kind, String... lines) {
        ItemStack s = new ItemStack(ModItems.TYPED_SHEET.get());
        // Every sheet made here uses the same ink value as the forme in the first test, and the
        // given kind.
        s.set(ModDataComponents.PAGE.get(), PageData.sanitized(Arrays.asList(lines), 0x1E1C1A).withKind(kind));
        return s;
    }

    private PrintingPressBlockEntity press() {
        // Only valid after a press has been placed at base.
        return (PrintingPressBlockEntity) world().getBlockEntity(base);
    }

    private static PageData page(ItemStack s) {
        return s.get(ModDataComponents.PAGE.get());
    }

    /** Drags the screen's lever to the bottom of its track; waits for it to spring back and for the press's cooldown. */
    private static void pull() throws InterruptedException {
        // The lever's top in the menu is at (216, 26) from its corner; dragging 84 pixels down
        // reaches the bottom of its track.
        int x = (screen().width - 232) / 2 + 216, y = (screen().height - 248) / 2 + 26;
        host.mc.mouseHandler.drag(x, y, x, y + 84, 0, 4);
        tick(1);
        // The pause is wall-clock time, separate from the 12 game ticks that follow it.
        Thread.sleep(500);
        tick(12);
    }

    private static void clickSlot(int index) {
        Slot slot = ((AbstractContainerScreen<?>) screen()).getMenu().getSlot(index);
        // Slot coordinates are relative to the menu's corner; adding 8 hits the middle of a
        // 16-pixel slot.
        click((screen().width - 232) / 2 + slot.x + 8, (screen().height - 248) / 2 + slot.y + 8);
    }

    /** Puts the stack in hotbar slot 0, then picks it up and drops it into a press slot on the open press screen. */
    private static void putIn(ItemStack stack, int pressSlot) {
        // Set on the server and synced by the tick, then the first click picks the stack up and
        // the second drops it into the press slot.
        sp().getInventory().setItem(0, stack);
        tick(1);
        clickSlot(HOTBAR0);
        clickSlot(pressSlot);
    }

    private static boolean shows(String text) {
        return host.mc.lastGui.texts.contains(text);
    }

    @Test
    void leverPrintsTheFormeOnPaperAndOverALoadedSheet() throws InterruptedException {
        place(ModBlocks.PRINTING_PRESS.get(), base);
        ItemStack forme = new ItemStack(ModItems.FORME.get());
        forme.set(ModDataComponents.PAGE.get(), PageData.sanitized(List.of("HELLO"), 0x1E1C1A));
        // Each supply right-clicked onto the press leaves the hand empty, which is asserted for
        // each.
        for (ItemStack s : List.of(forme, new ItemStack(Items.PAPER, 3), new ItemStack(Items.INK_SAC))) {
            hold(s);
            useOn(base);
            assertTrue(sp().getMainHandItem().isEmpty(), "clicked in: " + s);
        }
        // With the hand now empty, using the press opens its screen instead of adding supplies.
        useOn(base);
        assertInstanceOf(PrintingPressScreen.class, screen());
        // A sheet with a blank first line: the forme's HELLO fills that line and WORLD stays
        // beneath it.
        putIn(sheet(0, "", "WORLD"), PrintingPressBlockEntity.SHEET);
        assertTrue(shows("Ready: pull to print over the sheet"));

        pull();
        ItemStack over = press().items().getItem(PrintingPressBlockEntity.OUT);
        assertEquals(List.of("HELLO", "WORLD"), page(over).lines());
        // Printing over a loaded sheet takes no paper from the three loaded.
        assertEquals(3, press().paper());
        assertTrue(press().sheet().isEmpty());

        // The second pull prints on paper into the next output slot, since the over-printed sheet
        // already in the first does not stack with it.
        pull();
        ItemStack print = press().items().getItem(PrintingPressBlockEntity.OUT + 1);
        assertEquals(List.of("HELLO"), page(print).lines());
        assertEquals(0x1E1C1A, page(print).ink());
        assertEquals(2, press().paper());
        // Two pulls have taken two ink from one sac.
        assertEquals(PrintingPressBlockEntity.INK_PER_SAC - 2, press().inkLeft());
    }

    @Test
    void eachMissingSupplyStopsThePull() throws Exception {
        restart(); // a fresh client, which has asked for no picture number yet
        // A 2 by 2 colour picture, 16 bytes for 4 pixels, printed as a 2-wide, 1-high poster
        // cliché.
        int picture = ImageStore.add(host.server, new StoredImage(2, 2, StoredImage.FORMAT_CMYK, new byte[16]));
        ItemStack colourPoster = ClicheItem.of(new ClicheData(picture, 2, 1, ClicheData.POSTER));
        place(ModBlocks.PRINTING_PRESS.get(), base);
        hold(ItemStack.EMPTY);
        // Empty-handed use opens the press screen with nothing loaded.
        useOn(base);
        pull();
        // Each pull below stops on the first missing supply, in order: forme or cliché, a filled
        // forme, ink, paper, process inks.
        assertTrue(shows("Put in a forme or cliché"));
        putIn(new ItemStack(ModItems.FORME.get()), PrintingPressBlockEntity.FORME);
        pull();
        assertTrue(shows("The forme is empty"));
        // Dropping the cliché on the slot holding the empty forme swaps them, leaving the forme on
        // the cursor.
        putIn(colourPoster, PrintingPressBlockEntity.FORME);
        assertTrue(press().forme().has(ModDataComponents.CLICHE.get()));
        assertTrue(sp().containerMenu.getCarried().is(ModItems.FORME.get()), "the empty forme came out");
        // Puts the carried forme back in hotbar slot 0 so the cursor is empty for the next moves.
        clickSlot(HOTBAR0);
        pull();
        assertTrue(shows("Put in an ink sac or a dye"));
        putIn(new ItemStack(Items.INK_SAC), PrintingPressBlockEntity.INK);
        pull();
        assertTrue(shows("Put in paper"));
        putIn(new ItemStack(Items.PAPER, 2), PrintingPressBlockEntity.PAPER);
        pull();
        assertTrue(shows("The colour picture needs process inks"));
        // A refused pull fills no output slot and takes no paper or ink.
        for (int i = PrintingPressBlockEntity.OUT; i < PrintingPressBlockEntity.SLOTS; i++)
            assertTrue(press().items().getItem(i).isEmpty());
        assertEquals(2, press().paper());
        assertEquals(PrintingPressBlockEntity.INK_PER_SAC, press().inkLeft());

        putIn(new ItemStack(ModItems.PROCESS_INKS.get()), PrintingPressBlockEntity.PROCESS);
        pull();
        // The first pull prints the poster's tile (0,0).
        assertEquals(new Tile(picture, 2, 1, 0, 0), page(press().items().getItem(PrintingPressBlockEntity.OUT)).tile());
        assertEquals(PrintingPressBlockEntity.INK_PER_SAC - 1, press().processLeft());

        // Another world's grey picture under the same number prints without process inks.
        host.close();
        host = Host.boot(java.nio.file.Files.createTempDirectory("other"), GlaidenCape.OWNER, 4);
        try {
            // Adds grey pictures until the counter reaches the same number, so in this world that
            // number names a grey picture; the loop has no body.
            while (ImageStore.add(host.server, new StoredImage(2, 2, StoredImage.FORMAT_GREY_DOTS, new byte[4])) < picture) { }
            // Called by hand because this boot happens inside the test, after the per-test setup
            // already ran.
            spot();
            place(ModBlocks.PRINTING_PRESS.get(), base);
            for (ItemStack s : List.of(ClicheItem.of(new ClicheData(picture, 2, 1, ClicheData.POSTER)), new ItemStack(Items.PAPER), new ItemStack(Items.INK_SAC))) {
                hold(s);
                useOn(base);
            }
            useOn(base);
            pull();
            assertEquals(picture, page(press().items().getItem(PrintingPressBlockEntity.OUT)).tile().imageId());
        } finally {
            // Boots the first world's folder again, so later tests do not run in the second world.
            restart();
        }
    }

    @Test
    void posterTilesOnePerPullStickersStayStickersAndAFullTrayStops() throws InterruptedException {
        place(ModBlocks.PRINTING_PRESS.get(), base);
        // A 2 by 1 poster cliché of picture number 999.
        hold(ClicheItem.of(new ClicheData(999, 2, 1, ClicheData.POSTER)));
        useOn(base);
        hold(new ItemStack(Items.INK_SAC));
        useOn(base);
        ItemStack stickers = sheet(PageData.STICKER);
        // Two sticker sheets load into the press, so the first two pulls print over them before
        // any paper is used.
        stickers.setCount(2);
        hold(stickers);
        useOn(base);
        hold(ItemStack.EMPTY);
        useOn(base);
        pull();
        pull();
        // After the two stickers the press needs paper; three sheets allow two more pulls and
        // leave one.
        putIn(new ItemStack(Items.PAPER, 3), PrintingPressBlockEntity.PAPER);
        pull();
        pull();
        // Each entry is the expected tile x and page kind. Tiles alternate 0, 1 per pull; the two
        // prints over stickers keep their kind and the two on paper have kind 0.
        int[][] tileKind = {{0, 1}, {1, 1}, {0, 0}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            PageData p = page(press().items().getItem(PrintingPressBlockEntity.OUT + i));
            assertEquals(new Tile(999, 2, 1, tileKind[i][0], 0), p.tile());
            assertEquals(tileKind[i][1], p.kind());
        }
        // Tile 1 again but in red ink: no tray slot can take it.
        putIn(new ItemStack(Items.RED_DYE), PrintingPressBlockEntity.INK);
        pull();
        assertTrue(shows("The tray is full"));
        // The refused pull leaves the last paper, the unused dye and the first output's single
        // print as they were.
        assertEquals(1, press().paper());
        assertEquals(1, press().items().getItem(PrintingPressBlockEntity.INK).getCount());
        assertEquals(1, press().items().getItem(PrintingPressBlockEntity.OUT).getCount());
    }
}
