/*
 * Drives a composing case end to end as a player would, using Play's world, input and screen
 * helpers. Each test places the block, seats parts by using items on it, and opens the screen. It
 * then types and clicks, and reads the result from the block entity or from what a sneak-use hands
 * back. The tests cover line styles and marks, line length at larger type sizes, and keeping text
 * on reopening. They also cover asking for missing parts, returning parts in reverse order, and
 * placing, dragging and removing clichés on the forme.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.block.ComposingCaseBlockEntity;
import solvitor.client.ComposingCaseScreen;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;
import solvitor.item.FormeItem;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ComposingCaseTest extends Play {

    /**
     * The block entity is looked up on every call, so each read reflects the latest state.
     */
    private ComposingCaseBlockEntity box() {
        return (ComposingCaseBlockEntity) world().getBlockEntity(base);
    }

    /**
     * The images on the forme the case holds now, read through FormeItem.page.
     */
    private List<PlacedImage> images() {
        return FormeItem.page(box().forme()).images();
    }

    /** A composing case at base with the given parts seated, the hand left empty. */
    private void caseWith(ItemStack... parts) {
        place(ModItems.COMPOSING_CASE.get(), base);
        seat(parts);
    }

    /**
     * Each part is held and used on the case in turn, so the order decides what goes in first. The
     * hand is emptied afterwards so that a later use seats nothing.
     */
    private void seat(ItemStack... parts) {
        for (ItemStack p : parts) {
            hold(p);
            useOn(base);
        }
        hold(ItemStack.EMPTY);
    }

    private static ItemStack fount() { return new ItemStack(ModItems.TYPE_FOUNT.get()); }
    private static ItemStack forme() { return new ItemStack(ModItems.FORME.get()); }

    /** Clicks the centre of the open screen's button with this text. */
    private static void press(String text) {
        // Matches the full label text; orElseThrow fails the test when no such button is on
        // screen.
        Button b = screen().children().stream().filter(c -> c instanceof Button x
                        && x.getMessage().getString().equals(text)).map(c -> (Button) c).findFirst().orElseThrow();
        click(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
    }

    /** The centre of a page cell on the case screen (the sheet is centred with the forme beside it). */
    private static double[] cell(int c, int r) {
        // The page block is 296 wide, centred across the screen, and never above y 44; a 640-wide
        // screen gives pageX (640 - 296) / 2 = 172.
        int pageX = (screen().width - 296) / 2, pageY = Math.max(44, (screen().height - 214) / 2);
        // Cells are 7 × 9 px inside an 8 px margin. On that screen, cell (5, 2) centres at x = 172
        // + 8 + 35 + 3.5 = 218.5.
        return new double[]{pageX + 8 + c * 7 + 3.5, pageY + 8 + r * 9 + 4.5};
    }

    private static void clickCell(int c, int r, int button) {
        double[] p = cell(c, r);
        // Button 0 is the left click and 1 the right. One tick follows before the result is read.
        host.mc.mouseHandler.click(p[0], p[1], button);
        tick(1);
    }

    /** Sneak-clicks the case with an empty hand; returns what came out (and empties the hand). */
    private ItemStack takeOut() {
        // Sneaking around the use makes it a take-out instead of opening the screen.
        sneak(true);
        useOn(base);
        sneak(false);
        ItemStack got = sp().getMainHandItem();
        // Emptying the hand means the next takeOut reads only its own item.
        hold(ItemStack.EMPTY);
        return got;
    }

    @Test
    void composedLinesLockUpIntoTheForme() {
        caseWith(fount(), forme());
        useOn(base);
        assertInstanceOf(ComposingCaseScreen.class, screen());

        type("Title");
        press("2×");
        press("↔");
        key(GLFW.GLFW_KEY_ENTER);
        press("Ж");
        type("Bo");
        press("Ж");
        type("dy");
        // The two LEFT presses, made under the first modifier flag, reach back over "dy" before
        // the buttons that follow act on it.
        host.mc.keyboardHandler.setModifiers(true, false);
        key(GLFW.GLFW_KEY_LEFT);
        key(GLFW.GLFW_KEY_LEFT);
        host.mc.keyboardHandler.setModifiers(false, false);
        press("К");
        press("Ч");
        press("Аа");
        press("Lock up");
        assertNull(screen());

        ItemStack forme = takeOut();
        assertTrue(forme.is(ModItems.FORME.get()));
        PageData page = forme.get(ModDataComponents.PAGE.get());
        assertEquals(List.of("Title", "", "Body"), page.lines());
        assertEquals(List.of(5), page.styles());
        // marks holds one character per letter of Body, so "Bo" and "dy" come out marked
        // differently.
        assertEquals(List.of("", "", "bboo"), page.marks());
    }

    @Test
    void sizeLimitsTheLineAndReopeningKeepsTheText() {
        caseWith(fount(), forme());
        useOn(base);
        type("abcdefghij");
        // Ten letters fit at 1×, but 3× cuts the line to seven, and the k typed at its end is
        // dropped as well.
        press("3×");
        type("k");
        key(GLFW.GLFW_KEY_ENTER);
        type("x");
        press("Lock up");
        assertEquals(List.of("abcdefg", "", "", "x"), FormeItem.page(box().forme()).lines());

        useOn(base);
        // On reopening, DOWN and END put the cursor after x, so y joins that line and the
        // locked-up text is shown to have been kept.
        key(GLFW.GLFW_KEY_DOWN);
        key(GLFW.GLFW_KEY_END);
        type("y");
        press("Lock up");
        PageData page = FormeItem.page(box().forme());
        assertEquals(List.of("abcdefg", "", "", "xy"), page.lines());
        assertEquals(List.of(2), page.styles());
    }

    @Test
    void aBiggerSizeOverTwoLinesKeepsTheLineItNowCovers() {
        caseWith(fount(), forme());
        useOn(base);
        type("abc");
        key(GLFW.GLFW_KEY_ENTER);
        type("defghijklmnopqrstu");
        key(GLFW.GLFW_KEY_UP);
        key(GLFW.GLFW_KEY_HOME);
        host.mc.keyboardHandler.setModifiers(true, false);
        key(GLFW.GLFW_KEY_DOWN);
        host.mc.keyboardHandler.setModifiers(false, false);
        press("2×");
        type("Z");
        press("Lock up");
        assertEquals(List.of("Zabc", "defghijklmnopqrstu"), FormeItem.page(box().forme()).lines());
    }

    @Test
    void caseAsksForItsPartsAndGivesThemBack() {
        caseWith();
        // With nothing seated, use reports the missing fount first, then the missing forme, and no
        // screen opens.
        useOn(base);
        assertEquals("Put a type fount in the case first.", lastMessage());
        seat(fount());
        useOn(base);
        assertEquals("Put a forme in the case first.", lastMessage());
        assertNull(screen());

        ItemStack poster = ClicheItem.of(new ClicheData(4, 2, 2, ClicheData.POSTER));
        hold(poster);
        useOn(base);
        // A POSTER cliché is refused, so the case's cliché slot stays empty and the seating that
        // follows fills it.
        assertTrue(box().cliche().isEmpty(), "a poster cliché is not seated");
        seat(ClicheItem.of(new ClicheData(5, 2, 2)), forme());

        // Parts come back one per sneak-use, in reverse order of seating: forme, then cliché, then
        // fount. A fourth take gives nothing.
        assertTrue(takeOut().is(ModItems.FORME.get()));
        assertEquals(5, ClicheItem.data(takeOut()).id());
        assertTrue(takeOut().is(ModItems.TYPE_FOUNT.get()));
        assertTrue(takeOut().isEmpty());
    }

    @Test
    void clicheIsPlacedDraggedAndRemoved() {
        caseWith(fount(), forme(), ClicheItem.of(new ClicheData(7, 4, 3)));
        useOn(base);
        clickCell(5, 2, 0);
        press("Place cliché");
        // Cliché 7, 4 × 3, goes in with its top-left at the selected cell (5, 2), and the case's
        // cliché slot empties.
        assertEquals(List.of(new PlacedImage(7, 5, 2, 4, 3)), images());
        assertTrue(box().cliche().isEmpty());

        // Cell (6, 3) lies inside the image, so dragging it to (10, 8) moves the image by (4, 5),
        // from (5, 2) to (9, 7).
        double[] from = cell(6, 3), to = cell(10, 8);
        host.mc.mouseHandler.drag(from[0], from[1], to[0], to[1], 0, 4);
        tick(1);
        assertEquals(List.of(new PlacedImage(7, 9, 7, 4, 3)), images());

        // A right click on the image lifts it off the forme and back into the case's slot.
        clickCell(10, 8, 1);
        assertEquals(List.of(), images());
        assertEquals(new ClicheData(7, 4, 3), ClicheItem.data(box().cliche()));
    }

    @Test
    void clichesStayOnTheFormeAndApart() {
        caseWith(fount(), forme(), ClicheItem.of(new ClicheData(1, 4, 3)));
        useOn(base);
        clickCell(21, 0, 0);
        press("Place cliché");
        // Clicked at column 21, cliché 1 is placed at column 18, so its four columns, 18-21, still
        // lie on the forme.
        assertEquals(List.of(new PlacedImage(1, 18, 0, 4, 3)), images());
        key(GLFW.GLFW_KEY_ESCAPE);

        seat(ClicheItem.of(new ClicheData(2, 4, 3)));
        useOn(base);
        press("Place cliché");
        // Dragging cliché 2 by 18 columns would push it onto cliché 1, so it stays at (0, 0).
        double[] from = cell(1, 1), to = cell(19, 1);
        host.mc.mouseHandler.drag(from[0], from[1], to[0], to[1], 0, 4);
        tick(1);
        key(GLFW.GLFW_KEY_ESCAPE);
        seat(ClicheItem.of(new ClicheData(3, 2, 2)));
        useOn(base);
        press("Place cliché");
        // Placing cliché 3 adds nothing to the list, and it stays in the case's slot.
        assertEquals(List.of(new PlacedImage(1, 18, 0, 4, 3), new PlacedImage(2, 0, 0, 4, 3)), images());
        assertEquals(3, ClicheItem.data(box().cliche()).id());

        // Right-clicking cell (19, 1) on cliché 1 takes it off. The case's slot still holds cliché
        // 3, so cliché 1 goes to the player's hand instead.
        clickCell(19, 1, 1);
        assertEquals(List.of(new PlacedImage(2, 0, 0, 4, 3)), images());
        assertEquals(1, ClicheItem.data(sp().getMainHandItem()).id());
    }
}
