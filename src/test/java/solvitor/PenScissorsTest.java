/*
 * Drives the pen and the scissors through the client as a player would. Each test holds items,
 * uses them, and drags across the open desk screen, with `at` turning sheet pixels into screen
 * pixels. It then reads the resulting page back, from the off hand, a sheet pile or the inventory,
 * and checks strokes, ink used or the cut shape's bounds. `at` reads the current screen's size, so
 * `at` and `drag` only make sense while a screen is open.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.client.PenScreen;
import solvitor.client.ScissorsScreen;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;
import solvitor.page.SheetShape;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J15 pen and J16 scissors, used as a player does. */
class PenScissorsTest extends Play {

    /** Where a page point (sheet pixels) is on the open desk screen, fitted as DeskScreen fits it. */
    private static double[] at(float x, float y) {
        // The 170 by 214 page is scaled to fit the screen less a 40-pixel vertical and 140-pixel
        // horizontal margin, never below 1. On a 960 by 540 screen, (540-40)/214 ≈ 2.34 beats
        // (960-140)/170 ≈ 4.82, so s ≈ 2.34.
        float s = Math.max(1, Math.min((screen().height - 40) / 214f, (screen().width - 140) / 170f));
        // Centres the scaled page and offsets by the point times s. With s = 500/214 on 960 by
        // 540, page point (0,0) lands near (281.4, 20).
        return new double[] {(screen().width - 170 * s) / 2 + x * s, (screen().height - 214 * s) / 2 + y * s};
    }

    /** Drags on the open desk screen from one page point to another. */
    private static void drag(float x0, float y0, float x1, float y1) {
        double[] a = at(x0, y0), b = at(x1, y1);
        host.mc.mouseHandler.drag(a[0], a[1], b[0], b[1], 0, 40);
        // The tick lets the screen handle the drag before anything is read.
        tick(1);
    }

    /**
     * Plain paper held in the off hand comes back as a typed sheet once drawn on or cut, so the
     * assertion fails if the tool did nothing.
     */
    private static PageData offhandPage() {
        ItemStack off = sp().getOffhandItem();
        assertTrue(off.is(ModItems.TYPED_SHEET.get()), "off hand holds " + off);
        return SheetTarget.pageOf(off);
    }

    @Test
    void penDrawsOnPaperInTheOffHand() {
        ItemStack pen = new ItemStack(ModItems.PEN.get());
        // The stroke must carry this ink value, checked after the screen closes.
        pen.set(ModDataComponents.INK_COLOR.get(), 0xB3261E);
        hold(InteractionHand.OFF_HAND, new ItemStack(Items.PAPER));
        hold(pen);
        use();
        assertInstanceOf(PenScreen.class, screen());
        // A horizontal stroke from x 20 to 80 is 60 sheet pixels long, which is why the pen's
        // damage is expected to be 60.
        drag(20, 30, 80, 30);
        // The page is read only after Escape closes the screen and a tick passes; strokes made but
        // undone before then do not reach the sheet.
        key(GLFW.GLFW_KEY_ESCAPE);
        tick(1);
        assertNull(screen());
        PageData page = offhandPage();
        assertEquals(1, page.strokes().size());
        assertEquals(0xB3261E, page.strokes().get(0).color());
        // Ink is spent as pen damage, one point per sheet pixel of stroke length.
        assertEquals(60, sp().getMainHandItem().getDamageValue(), "ink used = stroke length");
    }

    @Test
    void penNeedsASheetUndoesAndStopsAtItsInkOnAPile() {
        hold(new ItemStack(ModItems.PEN.get()));
        // With nothing in the off hand, use opens no screen and only sends the message checked
        // below.
        use();
        assertNull(screen());
        assertEquals("Hold a sheet or paper in your other hand.", lastMessage());

        // a pile of paper; the pen on it draws on its top sheet
        hold(new ItemStack(Items.PAPER, 2));
        // Sneaking while using two paper on the stone below places a pile at base, which the pen
        // then targets.
        sneak(true);
        useOn(base.below());
        sneak(false);
        ItemStack pen = new ItemStack(ModItems.PEN.get());
        // Leaves exactly 20 ink: damage sits 20 short of the maximum.
        pen.setDamageValue(pen.getMaxDamage() - 20);
        hold(pen);
        useOn(base);
        assertInstanceOf(PenScreen.class, screen());
        drag(10, 10, 10, 15);
        // The modifier flag is held only for the Z press, so Z undoes the 5-pixel stroke just
        // drawn; it is cleared before the next drag.
        host.mc.keyboardHandler.setModifiers(false, true);
        key(GLFW.GLFW_KEY_Z);
        host.mc.keyboardHandler.setModifiers(false, false);
        drag(10, 50, 100, 50); // stops where the 20 ink run out
        key(GLFW.GLFW_KEY_ESCAPE);
        tick(1);
        var pile = (solvitor.block.SheetPileBlockEntity) world().getBlockEntity(base);
        PageData page = SheetTarget.pageOf(pile.top());
        assertEquals(1, page.strokes().size(), "the undone stroke is not sent");
        float len = page.strokes().get(0).length();
        // The 90-pixel drag is cut short by the ink; a length above 15 also shows the undone
        // 5-pixel stroke's ink was not kept spent.
        assertTrue(len > 15 && len < 20, "stroke cut short by the ink: " + len);
        // Remaining ink is 20 minus the rounded length of the one kept stroke, so nothing is
        // charged for the undone one.
        assertEquals(20 - Math.round(len), InkTools.penInkLeft(sp().getMainHandItem()));
    }

    @Test
    void scissorsCutASheetAcross() {
        hold(InteractionHand.OFF_HAND, new ItemStack(Items.PAPER));
        hold(new ItemStack(Items.SHEARS));
        use();
        assertInstanceOf(ScissorsScreen.class, screen());
        // Starts and ends in the margin beyond both edges of the 170-wide sheet, so the line
        // crosses it completely at y 100.
        drag(-5, 100, 175, 100);
        PageData kept = offhandPage();
        assertTrue(kept.isCut());
        // bounds gives min x, min y, max x, max y; the lower part spans 100 to 214, 114 pixels
        // tall against the upper part's 100, so it is the one kept.
        float[] b = SheetShape.bounds(SheetShape.mask(kept));
        assertEquals(100, b[1], 1, "the bigger, lower part stays");
        assertEquals(214, b[3], 1);
        // The cut-off part is added to the inventory as a typed sheet.
        ItemStack piece = sp().getInventory().items.stream()
                .filter(s -> s.is(ModItems.TYPED_SHEET.get())).findFirst().orElseThrow();
        float[] pb = SheetShape.bounds(SheetShape.mask(SheetTarget.pageOf(piece)));
        assertEquals(0, pb[1], 1);
        assertEquals(100, pb[3], 1);
        // One cut costs the shears one point of durability.
        assertEquals(1, sp().getMainHandItem().getDamageValue());
    }

    @Test
    void scissorsMissOrCutOutALoop() {
        hold(InteractionHand.OFF_HAND, new ItemStack(Items.PAPER));
        hold(new ItemStack(Items.SHEARS));
        use();
        // A short stroke wholly in the margin parts nothing: the message appears and the off hand
        // still holds untouched paper.
        drag(-8, 50, -8, 60); // beside the sheet, in the margin: nothing parts
        assertTrue(host.mc.lastGui.texts.contains("That cut doesn't part the sheet."));
        assertTrue(sp().getOffhandItem().is(Items.PAPER), "a miss leaves the sheet");

        // The Freehand mode button is found by its label and clicked at its centre.
        Button free = (Button) screen().children().stream()
                .filter(c -> c instanceof Button bt && bt.getMessage().getString().equals("Freehand"))
                .findFirst().orElseThrow();
        click(free.getX() + free.getWidth() / 2.0, free.getY() + free.getHeight() / 2.0);
        // a freehand square drawn back to its start is cut out of the middle
        float[][] ring = {{60, 80}, {110, 80}, {110, 130}, {60, 130}, {60, 81}};
        var mouse = host.mc.mouseHandler;
        double[] p = at(60, 80);
        mouse.press(p[0], p[1], 0);
        // Each side is split into 20 moves; along the first side, k/20 of 50 pixels steps x by 2.5
        // at a time.
        for (int i = 1; i < ring.length; i++)
            for (int k = 1; k <= 20; k++) {
                p = at(ring[i - 1][0] + (ring[i][0] - ring[i - 1][0]) * k / 20f,
                        ring[i - 1][1] + (ring[i][1] - ring[i - 1][1]) * k / 20f);
                mouse.moveTo(p[0], p[1]);
            }
        mouse.release(p[0], p[1], 0);
        tick(1);
        PageData holed = offhandPage();
        // The mask is indexed at twice the page coordinates, row-major with MW per row, so page
        // point (85,85), the middle of the 60 to 110 square, is row 170, column 170.
        assertFalse(SheetShape.mask(holed)[85 * 2 * SheetShape.MW + 85 * 2], "the middle is cut away");
        ItemStack square = sp().getInventory().items.stream()
                .filter(st -> st.is(ModItems.TYPED_SHEET.get())).findFirst().orElseThrow();
        float[] sb = SheetShape.bounds(SheetShape.mask(SheetTarget.pageOf(square)));
        // The cut-out piece's left and right edges match the square's 60 and 110 within 2 pixels.
        assertEquals(60, sb[0], 2);
        assertEquals(110, sb[2], 2);
    }
}
