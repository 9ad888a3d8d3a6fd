/*
 * Drives the die cutter through its real screen and checks what lands in its tray. A shared setup
 * places the block at base and opens its menu. Stacks reach the input the way a player moves them:
 * hotbar slot 0 first, then two slot clicks. Each test then ticks the world and reads the block
 * entity's slots and the text drawn in the last frame. The tests cover grid cutting, contour and
 * template cutting, a full tray blocking work, and which faces hoppers may use.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import solvitor.block.DieCutterBlockEntity;
import solvitor.client.DieCutterScreen;
import solvitor.init.ModBlocks;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.page.PageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class DieCutterTest extends Play {
    /** Hotbar slot 0 in the cutter menu. */
    private static final int HOTBAR0 = DieCutterBlockEntity.SLOTS + 27;

    /**
     * Builds a typed sheet stack whose page holds the given lines, so that cut pieces carry text
     * that can be checked afterwards.
     */
    private static ItemStack sheet(int count, String... lines) {
        ItemStack s = new ItemStack(ModItems.TYPED_SHEET.get(), count);
        s.set(ModDataComponents.PAGE.get(), PageData.sanitized(Arrays.asList(lines), 0x1E1C1A));
        return s;
    }

    private DieCutterBlockEntity cutter() {
        return (DieCutterBlockEntity) world().getBlockEntity(base);
    }

    /** Places the cutter and opens its screen with an empty hand. */
    private void open() {
        place(ModBlocks.DIE_CUTTER.get(), base);
        hold(ItemStack.EMPTY);
        useOn(base);
        assertInstanceOf(DieCutterScreen.class, screen());
    }

    /** Clicks every shown button of the open screen that reads {@code label}. */
    private static void button(String label) {
        // The children are copied first, so the loop is unaffected if a click changes the screen's
        // widget list; hidden buttons are skipped.
        for (var w : List.copyOf(screen().children()))
            if (w instanceof Button b && b.visible && b.getMessage().getString().equals(label))
                click(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
    }

    private static void clickSlot(int index) {
        Slot slot = ((AbstractContainerScreen<?>) screen()).getMenu().getSlot(index);
        // The menu panel is 176 wide and 206 high and centred on the screen, and slot positions
        // are relative to its corner, so adding 8 lands in the middle of the 16-pixel slot.
        click((screen().width - 176) / 2 + slot.x + 8, (screen().height - 206) / 2 + slot.y + 8);
    }

    /** Puts the stack in hotbar slot 0, then picks it up and drops it into the input slot on the open screen. */
    private static void feed(ItemStack stack) {
        sp().getInventory().setItem(0, stack);
        // One tick lets the menu pick up the new hotbar item before the click looks for it.
        tick(1);
        // The first click lifts the whole stack onto the cursor, and the second puts it down in
        // the input slot.
        clickSlot(HOTBAR0);
        clickSlot(DieCutterBlockEntity.IN);
    }

    private List<ItemStack> tray() {
        List<ItemStack> out = new ArrayList<>();
        // The tray is every slot from OUT up to SLOTS; empty slots are left out, so the list size
        // counts the filled ones.
        for (int i = DieCutterBlockEntity.OUT; i < DieCutterBlockEntity.SLOTS; i++)
            if (!cutter().getItem(i).isEmpty()) out.add(cutter().getItem(i));
        return out;
    }

    private static boolean shows(String text) {
        // Matches whole strings drawn as text in the last frame, not parts of them.
        return host.mc.lastGui.texts.contains(text);
    }

    @Test
    void gridModeCutsOneSheetPerPeriodIntoPieces() {
        open();
        button("Grid");
        feed(sheet(2, "HI"));
        // After 10 ticks the first cut has not finished, but the screen already reports work in
        // progress.
        tick(10);
        assertTrue(tray().isEmpty());
        assertTrue(shows("Cutting…"));
        tick(15);
        // By 25 ticks one of the two sheets has been used up and cut into four pieces.
        assertEquals(1, cutter().getItem(DieCutterBlockEntity.IN).getCount());
        assertEquals(4, tray().size());
        Set<List<Integer>> shapes = new HashSet<>();
        for (ItemStack piece : tray()) {
            PageData p = piece.get(ModDataComponents.PAGE.get());
            assertEquals(List.of("HI"), p.lines());
            assertTrue(p.isCut());
            shapes.add(p.shape());
        }
        // All four pieces share the page text but each has its own shape, so the set of shapes has
        // four distinct entries.
        assertEquals(4, shapes.size());
        // The second sheet is cut by the next period, and its pieces stack onto the first four,
        // giving 2 in each of the 4 slots.
        tick(20);
        assertTrue(cutter().getItem(DieCutterBlockEntity.IN).isEmpty());
        for (ItemStack piece : tray()) assertEquals(2, piece.getCount());
    }

    @Test
    void templateModeWaitsForACutTemplateAndContourCutsAroundTheInk() {
        open();
        button("Template");
        // Ink sits on the first and the thirteenth line with eleven blank lines between them, so a
        // contour cut finds two separate inked areas.
        feed(sheet(2, "AB", "", "", "", "", "", "", "", "", "", "", "", "CD"));
        tick(30);
        assertTrue(shows("Put a template sheet in"));
        // With no template, nothing is consumed: both sheets stay in the input.
        assertEquals(2, cutter().getItem(DieCutterBlockEntity.IN).getCount());
        assertTrue(tray().isEmpty());

        // Switching to contour needs no template, so the waiting sheet is cut on the next period.
        button("Contour");
        tick(25);
        assertEquals(1, cutter().getItem(DieCutterBlockEntity.IN).getCount());
        assertEquals(2, tray().size(), "one piece around each inked line");
        // Copied because the clicks below move this very stack out of the slot.
        ItemStack piece = cutter().getItem(DieCutterBlockEntity.OUT).copy();
        assertTrue(piece.get(ModDataComponents.PAGE.get()).isCut());

        button("Template");
        // The piece is lifted from the first tray slot and set down as the template.
        clickSlot(DieCutterBlockEntity.OUT);
        clickSlot(DieCutterBlockEntity.TEMPLATE);
        assertTrue(ItemStack.isSameItemSameComponents(piece, cutter().getItem(DieCutterBlockEntity.TEMPLATE)));
        tick(25);
        assertTrue(cutter().getItem(DieCutterBlockEntity.IN).isEmpty());
        // The remaining sheet is cut to the template's shape, so the new piece in the emptied
        // first tray slot matches the template exactly.
        assertTrue(ItemStack.isSameItemSameComponents(piece, cutter().getItem(DieCutterBlockEntity.OUT)),
                "cut to the template's shape");
    }

    @Test
    void aFullTrayHoldsTheSheetUntilAHopperBelowEmptiesIt() {
        open();
        button("Grid");
        // Raising the grid count fills all nine tray slots from one sheet of paper.
        button("+");
        feed(new ItemStack(Items.PAPER));
        tick(25);
        assertEquals(9, tray().size());
        // Pieces of this inked sheet cannot stack with the blank paper pieces, so there is no room
        // and the sheet stays in the input.
        feed(sheet(1, "X"));
        tick(25);
        assertTrue(shows("The tray is full"));
        assertEquals(1, cutter().getItem(DieCutterBlockEntity.IN).getCount());

        // Hoppers work the cutter through its faces, as WorldlyContainer lets them.
        WorldlyContainer box = cutter();
        for (Direction side : List.of(Direction.UP, Direction.NORTH, Direction.EAST))
            for (int s : box.getSlotsForFace(side))
                assertFalse(box.canTakeItemThroughFace(s, box.getItem(s), side), "nothing leaves through " + side);
        int taken = 0;
        // Taking one item from each filled slot on the bottom face frees all nine tray slots.
        for (int s : box.getSlotsForFace(Direction.DOWN))
            if (!box.getItem(s).isEmpty() && box.canTakeItemThroughFace(s, box.getItem(s), Direction.DOWN)) {
                box.removeItem(s, 1);
                taken++;
            }
        assertEquals(9, taken);
        // Two ticks are enough for the waiting sheet to be cut once the tray has room; its nine
        // pieces refill the tray.
        tick(2);
        assertTrue(cutter().getItem(DieCutterBlockEntity.IN).isEmpty());
        assertEquals(9, tray().size());

        ItemStack paper = new ItemStack(Items.PAPER);
        // The break only leaves the inner loop, so each side inserts at most once; a count of 2
        // proves both the top and the west face feed the input.
        for (Direction side : List.of(Direction.UP, Direction.WEST))
            for (int s : box.getSlotsForFace(side))
                if (box.canPlaceItem(s, paper) && box.canPlaceItemThroughFace(s, paper, side)) {
                    if (box.getItem(s).isEmpty()) box.setItem(s, paper.copy()); else box.getItem(s).grow(1);
                    break;
                }
        assertEquals(2, cutter().getItem(DieCutterBlockEntity.IN).getCount());
        assertTrue(cutter().getItem(DieCutterBlockEntity.IN).is(Items.PAPER));
    }
}
