/*
 * Drives the stamp items through a client the way a player would: carving a design in
 * StampEditorScreen, inking a carved stamp on a placed pad or an off-hand pad item, refilling a
 * pad with dye, and pressing a mark onto a sheet or a pile through StampScreen. The helpers turn
 * editor-card and page coordinates into screen positions by repeating the screens' own scale and
 * centring, so they must change whenever those layouts do. Stamps are made with design id 7 and a
 * given ink, where null means dry. Results are read back from item components, block entities and
 * the server's ImageStore, with a tick wherever the server has to answer first.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.block.SheetPileBlockEntity;
import solvitor.block.StampPadBlockEntity;
import solvitor.client.StampEditorScreen;
import solvitor.client.StampScreen;
import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.item.StampInk;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;
import solvitor.page.StampMark;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J17 stamp design, J18 stamp pad, J19 stamping, used as a player does. */
class StampTest extends Play {
    /**
     * Ink colour given to pads and stamps, and expected back unchanged in marks and drops.
     */
    private static final int RED = 0xB3261E;

    /** Clicks the centre of the open screen's button with this label. */
    private static void press(String label) {
        // Matches on the rendered label text, so a renamed button fails here with an
        // AssertionError naming it.
        Button b = (Button) screen().children().stream()
                .filter(c -> c instanceof Button bt && bt.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        click(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
    }

    /** Where a stamp-card pixel is on the editor screen, laid out as StampEditorScreen.init lays it. */
    private static double[] card(int x, int y) {
        int w = screen().width, h = screen().height - 4;
        // The scale is the largest whole factor from 1 to 3 at which the 128-pixel card fits both
        // the height less 80 and the width less the 214-wide side panel and a 40 margin. For
        // example, on an 854 × 484 screen h is 480, (480 − 80) / 128 = 3 and (854 − 254) / 128 =
        // 4, so s = 3.
        int s = Math.max(1, Math.min(3, Math.min((h - 80) / 128, (w - 214 - 40) / 128)));
        // Centres the card, an 18 gap and the panel across the width, keeping the top at least 16;
        // on that screen cx = (854 − 616) / 2 = 119 and cy = 16.
        int cx = (w - (128 * s + 18 + 214)) / 2, cy = Math.max(16, (h - 128 * s - 64) / 2);
        // Aims at the middle of the card pixel; on that screen, pixel (40, 64) is at (240.5,
        // 209.5).
        return new double[] {cx + (x + 0.5) * s, cy + (y + 0.5) * s};
    }

    /** A carved stamp, with ink or dry. */
    private static ItemStack stamp(StampInk ink) {
        ItemStack st = new ItemStack(ModItems.STAMP.get());
        InkTools.setStampDesign(st, 7);
        InkTools.setStampInk(st, ink);
        return st;
    }

    /** Clicks a page point (sheet pixels) on the open desk screen. */
    private static void clickPage(float x, float y) {
        // Unlike the card's, the page scale is fractional and at least 1, fitting a 170 × 214 page
        // into the height less 40 and the width less 140.
        float s = Math.max(1, Math.min((screen().height - 40) / 214f, (screen().width - 140) / 170f));
        // The page is centred, so page point (x, y) lies x × s and y × s from its top-left corner.
        click((screen().width - 170 * s) / 2 + x * s, (screen().height - 214 * s) / 2 + y * s);
    }

    @Test
    void blankStampIsCarvedInTheEditor() {
        hold(new ItemStack(ModItems.STAMP.get()));
        // Using a blank stamp in the air opens the editor.
        use();
        assertInstanceOf(StampEditorScreen.class, screen());
        press("Circle");
        // A horizontal drag through the card's centre row, from x 40 to 88, which the carved image
        // must show inked at (64, 64).
        double[] a = card(40, 64), b = card(88, 64);
        host.mc.mouseHandler.drag(a[0], a[1], b[0], b[1], 0, 20);
        press("Cut");
        // Cut takes two presses: the first only arms it, and the screen stays open.
        assertNotNull(screen(), "the first Cut only arms");
        press("Cut");
        // The carve goes to the server, and one tick lets the design id come back onto the held
        // stamp.
        tick(1);
        assertNull(screen());
        int id = InkTools.stampDesign(sp().getMainHandItem());
        assertTrue(id > 0);
        StoredImage img = ImageStore.get(host.server, id);
        assertEquals(128, img.width());
        assertEquals(128, img.height());
        assertEquals(StoredImage.FORMAT_BITMAP, img.format());
        assertTrue(img.ink(64, 64), "brush stroke");
        // Column 3 of the centre row lies on the circle frame, while (30, 30) is inside the frame
        // and off the stroke, so it stays clear.
        assertTrue(img.ink(3, 64), "circle frame");
        assertFalse(img.ink(30, 30));
    }

    @Test
    void editorRefusesAnEmptyCardAndSetsText() {
        hold(new ItemStack(ModItems.STAMP.get()));
        use();
        press("Cut");
        // An empty card is refused with a message, and nothing is armed.
        assertTrue(host.mc.lastGui.texts.contains("Draw something first."));
        press("Text");
        EditBox box = (EditBox) screen().children().stream()
                .filter(c -> c instanceof EditBox e && e.visible).findFirst().orElseThrow();
        // Focuses the visible text box before typing.
        click(box.getX() + 4, box.getY() + 4);
        type("XX");
        double[] c = card(64, 64);
        // Places the text at the card centre.
        click(c[0], c[1]);
        host.mc.keyboardHandler.setModifiers(false, true);
        key(GLFW.GLFW_KEY_Z); // undo the text: the card is empty again
        host.mc.keyboardHandler.setModifiers(false, false);
        // With the text undone the card is empty again, so Cut is refused a second time.
        press("Cut");
        assertTrue(host.mc.lastGui.texts.contains("Draw something first."));
        // Places the text again at the card centre.
        click(c[0], c[1]);
        press("Cut");
        assertTrue(host.mc.lastGui.texts.contains("Press Cut again to carve; it can't be changed after."));
        // The arming press writes nothing to the stamp, so its design is still 0.
        assertEquals(0, InkTools.stampDesign(sp().getMainHandItem()), "nothing carved yet");
        press("Cut");
        int id = InkTools.stampDesign(sp().getMainHandItem());
        assertTrue(id > 0);
        StoredImage img = ImageStore.get(host.server, id);
        boolean any = false;
        // Searches a 40 × 20 box around the centre click, since only the rough place of the text
        // is asserted.
        for (int y = 54; y < 74; y++) for (int x = 44; x < 84; x++) any |= img.ink(x, y);
        assertTrue(any, "the text is cut round the click");
    }

    @Test
    void padInksStampsTakesDyeAndDropsItselfWorn() {
        ItemStack pad = new ItemStack(ModItems.STAMP_PAD.get());
        InkTools.setInkColor(pad, RED);
        pad.setDamageValue(10);
        hold(pad);
        // Placed on the top face of the block below, so the pad sits at base.
        useOn(base.below(), Direction.UP);
        StampPadBlockEntity be = (StampPadBlockEntity) world().getBlockEntity(base);
        assertEquals(RED, be.color());
        // Damage 10 on the item becomes 54 uses on the placed pad.
        assertEquals(54, be.uses());

        hold(stamp(null));
        useOn(base);
        // A dry stamp used on the pad takes the pad's colour and 8 charges, and this costs the pad
        // one use.
        assertEquals(new StampInk(RED, 8), sp().getMainHandItem().get(ModDataComponents.STAMP_INK.get()));
        assertEquals(53, be.uses());

        // A stack of two dyes: only one is spent, the colour becomes blue and the pad is full
        // again.
        hold(new ItemStack(Items.BLUE_DYE, 2));
        useOn(base);
        assertEquals(1, sp().getMainHandItem().getCount());
        assertEquals(InkTools.inkForDye(net.minecraft.world.item.DyeColor.BLUE), be.color());
        assertEquals(StampPadBlockEntity.MAX_USES, be.uses());

        hold(stamp(null));
        useOn(base);
        // Breaks the pad after one inking from full; the dropped item carries the blue and damage
        // 1, so the wear follows the block.
        host.mc.gameMode.destroyBlock(base);
        tick(1);
        ItemStack drop = world().getEntitiesOfClass(ItemEntity.class, new AABB(base).inflate(2)).stream()
                .map(ItemEntity::getItem).filter(s -> s.is(ModItems.STAMP_PAD.get())).findFirst().orElseThrow();
        assertEquals(be.color(), InkTools.inkColor(drop));
        assertEquals(1, drop.getDamageValue(), "one inking of wear");
    }

    @Test
    void padRefusesWhenDryOrBlankAndInksFromTheOffHand() {
        ItemStack dry = new ItemStack(ModItems.STAMP_PAD.get());
        // Fully damaged, so the placed pad has no uses left.
        dry.setDamageValue(dry.getMaxDamage());
        hold(dry);
        useOn(base.below(), Direction.UP);
        hold(stamp(null));
        useOn(base);
        assertEquals("The stamp pad is dry. Refill it with a dye.", lastMessage());
        assertNull(InkTools.stampInk(sp().getMainHandItem()));
        hold(new ItemStack(Items.RED_DYE));
        // The dye refills the pad, so the next refusal comes from the stamp, not the pad.
        useOn(base); // refilled, yet a blank stamp takes no ink
        // A stamp with no carved design.
        hold(new ItemStack(ModItems.STAMP.get()));
        useOn(base);
        assertNull(InkTools.stampInk(sp().getMainHandItem()), "a blank stamp takes no ink");

        // a worn pad item in the off hand inks the stamp once and crumbles
        ItemStack worn = new ItemStack(ModItems.STAMP_PAD.get());
        InkTools.setInkColor(worn, RED);
        // One use left before it is spent.
        worn.setDamageValue(worn.getMaxDamage() - 1);
        hold(InteractionHand.OFF_HAND, worn);
        hold(stamp(null));
        // Used in the air, the stamp draws ink from the pad in the off hand, and that last use
        // empties the off hand.
        use();
        assertEquals(new StampInk(RED, 8), InkTools.stampInk(sp().getMainHandItem()));
        assertTrue(sp().getOffhandItem().isEmpty());
    }

    @Test
    void inkedStampMarksTheSheet() {
        // Plain paper in the off hand is the sheet being stamped; it comes back as a typed sheet.
        hold(InteractionHand.OFF_HAND, new ItemStack(Items.PAPER));
        hold(stamp(new StampInk(RED, 8)));
        use();
        assertInstanceOf(StampScreen.class, screen());
        // Three scroll steps turn the stamp, and the mark is expected with rotation 15.
        host.mc.mouseHandler.scroll(3);
        clickPage(85, 107);
        ItemStack sheet = sp().getOffhandItem();
        assertTrue(sheet.is(ModItems.TYPED_SHEET.get()));
        var marks = SheetTarget.pageOf(sheet).stamps();
        assertEquals(1, marks.size());
        StampMark m = marks.get(0);
        assertEquals(7, m.imageId());
        assertEquals(RED, m.color());
        assertEquals(15, m.rotation());
        assertEquals(340, m.x(), 2);
        // The mark's position is four times the page point clicked, 85 × 4 = 340 and 107 × 4 =
        // 428, within 2.
        assertEquals(428, m.y(), 2);
        // One mark spends one of the 8 charges.
        assertEquals(7, InkTools.stampInk(sp().getMainHandItem()).charges());
    }

    @Test
    void stampRefusesDryOrFullAndSpendsItsLastChargeOnAPile() {
        hold(InteractionHand.OFF_HAND, new ItemStack(Items.PAPER));
        hold(stamp(null));
        use();
        // A dry stamp opens no screen at all.
        assertNull(screen());
        assertEquals("The stamp is dry. Ink it on a stamp pad.", lastMessage());

        PageData full = PageData.EMPTY;
        // Fills the page with 128 marks, so the next one is refused.
        for (int i = 0; i < 128; i++) full = full.withStamp(new StampMark(7, i, i, 0, RED, i, 0));
        ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
        sheet.set(ModDataComponents.PAGE.get(), full);
        hold(InteractionHand.OFF_HAND, sheet);
        hold(stamp(new StampInk(RED, 8)));
        use();
        clickPage(85, 107);
        assertEquals("This page can't take any more stamps.", lastMessage());
        // The refused mark spends no charge.
        assertEquals(8, InkTools.stampInk(sp().getMainHandItem()).charges());
        // Closes the stamp screen before the pile part.
        host.mc.setScreen(null);

        hold(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        hold(new ItemStack(Items.PAPER));
        sneak(true);
        // Sneaking puts the paper down as a pile of one sheet at base.
        useOn(base.below()); // a pile of one sheet
        sneak(false);
        hold(stamp(new StampInk(RED, 1)));
        useOn(base);
        // Used on a pile, the stamp opens its screen for the pile's top sheet.
        assertInstanceOf(StampScreen.class, screen());
        clickPage(40, 40);
        var pile = (SheetPileBlockEntity) world().getBlockEntity(base);
        assertEquals(1, SheetTarget.pageOf(pile.top()).stamps().size());
        // With 1 charge the mark still lands, and the ink component is then removed, not left at
        // 0.
        assertNull(InkTools.stampInk(sp().getMainHandItem()), "the last charge leaves it dry");
        // The dry notice is drawn on the screen.
        assertTrue(host.mc.lastGui.texts.contains("The stamp is dry"));
    }
}
