/*
 * Exercises the typewriter block end to end: fitting an ink ribbon, loading paper or a typed
 * sheet, typing through the screen's key handling, and sneak-using the block to take the page out.
 * Each test reads back the block entity's cursor (row, col), its line text and the ribbon's
 * damage, which counts the characters typed. It also checks the sounds played and the texts the
 * screen draws. The limits shown are 22 columns per line and 22 rows per page, and ink of a colour
 * other than the page's goes into a layer.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.block.TypewriterBlock;
import solvitor.block.TypewriterBlockEntity;
import solvitor.client.TypewriterScreen;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.page.PageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TypewriterTest extends Play {

    private TypewriterBlockEntity machine() {
        // The cast holds only after typewriter() has placed the block at base.
        return (TypewriterBlockEntity) world().getBlockEntity(base);
    }

    /** A typewriter at base with the given ribbon fitted (none when empty). */
    private void typewriter(ItemStack ribbon) {
        place(ModItems.TYPEWRITER.get(), base);
        if (!ribbon.isEmpty()) {
            hold(ribbon);
            useOn(base);
        }
    }

    /** The page of the typed sheet in the player's inventory. */
    private static PageData typedPage() {
        // Throws if the inventory holds no typed sheet, so a failed take-out shows up here.
        ItemStack sheet = sp().getInventory().items.stream().filter(s -> s.is(ModItems.TYPED_SHEET.get()))
                .findFirst().orElseThrow();
        return sheet.get(ModDataComponents.PAGE.get());
    }

    @Test
    void typingOnPaperGivesATypedSheet() {
        typewriter(new ItemStack(ModItems.RIBBON.get()));
        hold(new ItemStack(Items.PAPER));
        // Using paper on the machine loads it: the SHEET state turns on and the hand empties. A
        // second use with an empty hand opens the screen.
        useOn(base);
        assertTrue(world().getBlockState(base).getValue(TypewriterBlock.SHEET));
        assertTrue(sp().getMainHandItem().isEmpty());
        useOn(base);
        assertInstanceOf(TypewriterScreen.class, screen());

        type("Hi");
        key(GLFW.GLFW_KEY_ENTER);
        // Trace: "Hi" uses 2 ink and Enter moves to row 1. The 18 letters reach col 18 and use 18
        // more, 20 in all. Two backspaces erase q and x back to col 16 without refunding ink, and
        // the space moves to col 17 using no ink.
        type("abcdefghijklmnopqx");
        key(GLFW.GLFW_KEY_BACKSPACE);
        key(GLFW.GLFW_KEY_BACKSPACE);
        type(" ");
        assertEquals(1, machine().row());
        assertEquals(17, machine().col());
        assertEquals(20, machine().ribbon().getDamageValue());
        // Sounds are recorded as "name @ x y z" at the block's centre; y and z read 0.5, so base
        // sits at y 0 and z 0.
        String at = " @ " + (base.getX() + 0.5) + " 0.5 0.5", tw = "glaidens_typography:typewriter.";
        assertTrue(world().sounds.contains(tw + "return" + at));
        assertTrue(world().sounds.contains(tw + "space" + at));
        // The bell rings when the carriage reaches col 17: once on q, and once on the space after
        // backspacing.
        assertEquals(2, world().sounds.stream().filter(s -> s.equals(tw + "bell" + at)).count(), "q and the space to 17");
        assertTrue(client().sounds.contains(tw + "key" + at));
        // With 1980 characters left after 20 were typed, a fresh ribbon holds 2000.
        assertTrue(host.mc.lastGui.texts.contains("Ribbon: 1980 characters left"));

        key(GLFW.GLFW_KEY_ESCAPE);
        // Sneak-using takes the sheet out; the trailing space is not kept in the line.
        sneak(true);
        useOn(base);
        assertEquals(List.of("Hi", "abcdefghijklmnop"), typedPage().lines());
        assertFalse(world().getBlockState(base).getValue(TypewriterBlock.SHEET));
    }

    @Test
    void refusesWithoutSheetRibbonOrRoom() {
        // With no ribbon and no sheet, using the block only gives a message and opens nothing.
        typewriter(ItemStack.EMPTY);
        useOn(base);
        assertEquals("Load paper or a typed sheet first.", lastMessage());
        assertNull(screen());

        // Paper loads even without a ribbon, but typing then writes nothing.
        hold(new ItemStack(Items.PAPER));
        useOn(base);
        hold(ItemStack.EMPTY);
        useOn(base);
        type("x");
        assertTrue(host.mc.lastGui.texts.contains("No ribbon: fit one to type."));
        assertTrue(host.mc.lastGui.texts.contains("No ribbon"));
        assertEquals("", machine().line(0));
        key(GLFW.GLFW_KEY_ESCAPE);

        ItemStack dry = new ItemStack(ModItems.RIBBON.get());
        // Damage equal to max damage counts as dry.
        dry.setDamageValue(dry.getMaxDamage());
        hold(dry);
        useOn(base);
        hold(ItemStack.EMPTY);
        useOn(base);
        type("x");
        assertTrue(host.mc.lastGui.texts.contains("The ribbon is dry."));
        assertTrue(host.mc.lastGui.texts.contains("Ribbon dry"));
        assertEquals("", machine().line(0));
        key(GLFW.GLFW_KEY_ESCAPE);

        // A fresh ribbon replaces the dry one, which goes back to the inventory.
        hold(new ItemStack(ModItems.RIBBON.get()));
        useOn(base);
        assertTrue(sp().getInventory().items.stream().anyMatch(s -> s.is(ModItems.RIBBON.get())
                && TypewriterBlockEntity.isDry(s)), "the dry ribbon comes back");
        hold(ItemStack.EMPTY);
        useOn(base);
        // 23 letters are typed against a 22-column line; the 23rd is refused and costs no ink.
        type("y".repeat(23));
        assertEquals("y".repeat(22), machine().line(0));
        assertEquals(22, machine().ribbon().getDamageValue());
        key(GLFW.GLFW_KEY_ESCAPE);

        sneak(true);
        useOn(base);
        assertEquals(List.of("y".repeat(22)), typedPage().lines());
    }

    @Test
    void typedSheetResumesAndOtherInkGoesToALayer() {
        ItemStack red = new ItemStack(ModItems.RIBBON.get());
        // A red ribbon, different from the sheet's own ink 0x1E1C1A.
        InkTools.setInkColor(red, 0xB02020);
        typewriter(red);
        // A full page: 22 lines of one letter each.
        List<String> full = new ArrayList<>(Collections.nCopies(22, "x"));
        ItemStack typed = new ItemStack(ModItems.TYPED_SHEET.get());
        typed.set(ModDataComponents.PAGE.get(), PageData.sanitized(full, 0x1E1C1A));
        hold(typed);
        useOn(base);
        hold(ItemStack.EMPTY);
        useOn(base);
        // Loading a typed sheet resumes after its text: last row 21, col 1, just past the x.
        assertEquals(21, machine().row());
        assertEquals(1, machine().col());

        // Enter on the last row is refused with a message, and the row stays where it was.
        key(GLFW.GLFW_KEY_ENTER);
        assertTrue(host.mc.lastGui.texts.contains("End of the page."));
        assertEquals(21, machine().row());
        // R goes to col 1 in red and S is erased by backspace; the x in the page's ink stays put.
        type("RS");
        key(GLFW.GLFW_KEY_BACKSPACE);
        key(GLFW.GLFW_KEY_ESCAPE);
        sneak(true);
        useOn(base);

        PageData page = typedPage();
        // The base text and ink are unchanged. The red letter sits in one layer whose row 21 is
        // padded with a space before the R.
        assertEquals(full, page.lines());
        assertEquals(0x1E1C1A, page.ink());
        assertEquals(1, page.layers().size());
        PageData layer = page.layers().get(0).asPage();
        assertEquals(0xB02020, layer.ink());
        assertEquals(" R", layer.line(21));
    }
}
