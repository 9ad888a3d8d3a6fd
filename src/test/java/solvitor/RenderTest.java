/*
 * Builds a scene the player can see, then reads what one client frame recorded. The scene is a
 * sprayed wall with a sprayed poster, a sheet pile, a press, and a cut sticker stuck on the wall
 * with another in hand. `frame` returns only the render types added during its own tick, and
 * texture checks look at registered dynamic textures by path prefix. Later the stamp editor and
 * the press screen are used to check tooltips and that the press's screw follows a half-pulled
 * lever. A pen stroke at the end must start its scratch sound.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import solvitor.client.PenLoopSound;
import solvitor.client.PressRenderer;
import solvitor.client.SheetTooltipRenderer;
import solvitor.client.StampTooltipRenderer;
import solvitor.client.MipTexture;
import solvitor.init.ModBlocks;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.item.SheetItem;
import solvitor.page.PageData;
import solvitor.page.SheetShape;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** J25: what a frame draws for the player, read through the stand-in renderer's recorders. */
class RenderTest extends Play {
    /** The render types one tick's frame drew, as "name[texture]". */
    private static String frame() {
        var drawn = host.mc.renderBuffers().bufferSource().drawn;
        // Remembering the size first keeps draws from earlier ticks out of the result.
        int from = drawn.size();
        tick(1);
        return drawn.subList(from, drawn.size()).toString();
    }

    /** The registered textures whose path starts so. */
    private static List<AbstractTexture> textures(String prefix) {
        return host.mc.getTextureManager().textures().entrySet().stream()
                .filter(e -> e.getKey().getPath().startsWith(prefix)).map(e -> e.getValue()).toList();
    }

    /** Whether a dynamic texture with this prefix has a pixel of this (ABGR) value. */
    private static boolean pixel(String prefix, int abgr) {
        // Pixels are ABGR, so the spray colour 0x11AA22 shows up as 0xFF22AA11; textures with no
        // pixel buffer are skipped.
        return textures(prefix).stream().anyMatch(t -> t instanceof DynamicTexture d && d.getPixels() != null
                && java.util.Arrays.stream(d.getPixels().getPixelsRGBA()).anyMatch(p -> p == abgr));
    }

    private static void button(String text) {
        // The first widget with that exact label is clicked at its centre; none found throws.
        AbstractWidget w = screen().children().stream().filter(c -> c instanceof AbstractWidget a
                && a.getMessage().getString().equals(text)).map(c -> (AbstractWidget) c).findFirst().orElseThrow();
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    private static ItemStack can(int rgb) {
        ItemStack can = new ItemStack(ModItems.SPRAY_CAN.get());
        InkTools.setInkColor(can, rgb);
        return can;
    }

    private static void spray() {
        host.mc.gameMode.useItem(me(), InteractionHand.MAIN_HAND);
        // Holds use for three ticks before releasing, so the spray runs.
        tick(3);
        host.mc.gameMode.releaseUsingItem(me());
        tick(1);
    }

    @Test
    void aFrameDrawsWhatThePlayerSees() {
        world().setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        // Two stacked stone blocks: the lower one is sprayed, the upper one gets the poster.
        world().setBlock(base.above(), Blocks.STONE.defaultBlockState(), 3);
        // the wall sprayed, then a poster over it sprayed too
        int particles = host.mc.particleEngine.added;
        hold(can(0x11AA22));
        spray();
        assertTrue(host.mc.particleEngine.added > particles, "spray particles");
        hold(new ItemStack(Items.PAPER));
        // Paper used on the upper block's south face, toward the player, hangs it as a poster.
        useOn(base.above(), Direction.SOUTH);
        hold(can(0x2233CC));
        spray();
        // a sheet pile, a press, and a cut sticker stuck below the poster with another still in hand
        sneak(true);
        hold(new ItemStack(Items.PAPER));
        // Sneak-placing on the block at (1,-1,1) puts the pile one block east and south of base.
        useOn(base.offset(1, -1, 1));
        sneak(false);
        place(ModBlocks.PRINTING_PRESS.get(), base.offset(-1, 0, 1));
        boolean[] mask = new boolean[SheetShape.MW * SheetShape.MH];
        // A filled rectangle, x 60 to 279 and y 100 to 299 on the MW-wide grid, is the sticker's
        // shape.
        for (int y = 100; y < 300; y++) for (int x = 60; x < 280; x++) mask[y * SheetShape.MW + x] = true;
        ItemStack sticker = new ItemStack(ModItems.TYPED_SHEET.get(), 2);
        SheetItem.setPage(sticker, PageData.EMPTY.withKind(PageData.STICKER).withShape(SheetShape.encode(mask)));
        hold(sticker);
        // Two in the stack: one sticks to the wall under the poster and one stays in hand for the
        // translucent ghost.
        useOn(base, Direction.SOUTH);
        tick(2);

        String drawn = frame();
        assertTrue(drawn.contains("entity_cutout_no_cull[glaidens_typography:dynamic/sheet_paint_"), "the poster with its paint: " + drawn);
        assertTrue(drawn.contains("entity_cutout_no_cull[glaidens_typography:dynamic/cut_"), "the baked cut sticker");
        assertTrue(drawn.contains("entity_translucent[glaidens_typography:dynamic/cut_"), "the sticker ghost");
        assertTrue(drawn.contains("entity_cutout_no_cull[glaidens_typography:textures/entity/white.png]"), "the pile's edges");
        var models = host.mc.getBlockRenderer().getModelRenderer().rendered;
        // The last two models drawn must be the press's screw and then its handle.
        assertEquals(List.of(new ModelManager.Baked(ModelResourceLocation.standalone(PressRenderer.SCREW)),
                new ModelManager.Baked(ModelResourceLocation.standalone(PressRenderer.HANDLE))),
                models.subList(models.size() - 2, models.size()), "the press's screw and handle");
        assertTrue(pixel("dynamic/paint_", 0xFF22AA11), "the graffiti face, in its colour");
        assertTrue(pixel("dynamic/sheet_paint_", 0xFFCC3322), "the poster's paint texture");
        assertTrue(textures("dynamic/cut_").stream().anyMatch(t -> t instanceof MipTexture m && m.width() == 510), "a baked cut sheet");

        // a stamp carved in its editor; then the press screen: tooltips of the stamp and a sheet, and the lever
        hold(new ItemStack(ModItems.STAMP.get()));
        // Opens the stamp's editor; Circle and two Cut presses carve the stamp before it is moved
        // away.
        use();
        button("Circle");
        button("Cut");
        button("Cut");
        tick(1);
        // Moves the stamp and a blank sheet into main-inventory slots so they show in the press
        // menu, and empties the hand so the press opens.
        sp().getInventory().setItem(9, sp().getMainHandItem());
        sp().getInventory().setItem(10, new ItemStack(ModItems.TYPED_SHEET.get()));
        hold(ItemStack.EMPTY);
        useOn(base.offset(-1, 0, 1));
        var menu = ((net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) screen()).getMenu();
        List<Object> tips = new java.util.ArrayList<>();
        for (var item : List.of(ModItems.STAMP.get(), ModItems.TYPED_SHEET.get())) {
            var slot = menu.slots.stream().filter(s -> s.getItem().is(item)).findFirst().orElseThrow();
            // Assumes a 960 by 540 screen with the 232 by 248 menu centred; four ticks let the
            // hover tooltip draw.
            host.mc.mouseHandler.moveTo((960 - 232) / 2 + slot.x + 8, (540 - 248) / 2 + slot.y + 8);
            tick(4);
            host.mc.lastGui.tooltipImages.forEach(t -> tips.add(t.getClass()));
            host.mc.lastGui.blits.stream().filter(b -> b.getPath().startsWith("dynamic/stamp_")).forEach(b -> tips.add("stamp"));
        }
        // Order matters: the stamp's tooltip, then its impression drawn as a blit, then the
        // sheet's tooltip.
        assertEquals(List.of(StampTooltipRenderer.class, "stamp", SheetTooltipRenderer.class), tips, "the stamp's and the sheet's tooltips");
        // Alpha is the top byte, so this looks for a pixel with alpha 235 in a stamp texture.
        assertTrue(textures("dynamic/stamp_").stream().anyMatch(t -> t instanceof DynamicTexture d
                && java.util.Arrays.stream(d.getPixels().getPixelsRGBA()).anyMatch(p -> p >>> 24 == 235)), "the stamp's impression");
        // press the lever half way down: the press in the world follows it
        host.mc.mouseHandler.press((960 - 232) / 2 + 216, (540 - 248) / 2 + 26, 0);
        // 42 pixels is half of the lever's 84-pixel track; the lever is held down over two ticks
        // before release.
        host.mc.mouseHandler.moveTo((960 - 232) / 2 + 216, (540 - 248) / 2 + 26 + 42);
        tick(2);
        host.mc.mouseHandler.release((960 - 232) / 2 + 216, (540 - 248) / 2 + 26 + 42, 0);
        var poses = host.mc.getBlockRenderer().getModelRenderer().poses;
        // Compares the vertical translation of the last two poses drawn; half a lever pull must
        // give -0.5 × 4.5/16 = -0.140625 block.
        float drop = poses.get(poses.size() - 2).m31() - poses.get(poses.size() - 1).m31();
        assertEquals(-0.5f * 4.5f / 16f, drop, 1e-4, "the screw sinks with the live lever");
        host.mc.setScreen(null);
        // the pen on paper scratches
        hold(InteractionHand.OFF_HAND, new ItemStack(Items.PAPER));
        hold(new ItemStack(ModItems.PEN.get()));
        use();
        // Clicks the middle of the 960 by 540 screen, on the page, so the pen starts drawing.
        click(480, 270);
        assertTrue(host.mc.getSoundManager().played.stream().anyMatch(s -> s instanceof PenLoopSound), "the pen's scratch");
    }
}
