package solvitor.item;

import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.page.Page;

import javax.annotation.Nullable;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shared helpers for the colored-ink stamp tools. */
public final class InkTools {
    private InkTools() {
    }

    /** RGB ink shade (24-bit, no alpha); defaults to the black ink shade. */
    public static int inkColor(ItemStack stack) {
        Integer c = stack.get(ModDataComponents.INK_COLOR.get());
        // Same value as inkForDye(BLACK).
        return c == null ? Page.INK_BLACK : c;
    }

    public static void setInkColor(ItemStack stack, int color) {
        // Clears the top byte so the stored colour is always 24-bit, e.g. 0xFF3A7BD5 is stored as
        // 0x3A7BD5.
        stack.set(ModDataComponents.INK_COLOR.get(), color & 0x00FFFFFF);
    }

    /** The stamp's design image id (0 when unset). */
    public static int stampDesign(ItemStack stack) {
        Integer id = stack.get(ModDataComponents.STAMP_DESIGN.get());
        return id == null ? 0 : id;
    }

    public static void setStampDesign(ItemStack stack, int imageId) {
        stack.set(ModDataComponents.STAMP_DESIGN.get(), imageId);
    }

    /** The stamp-pad inking in this tool (null = dry). */
    @Nullable
    public static StampInk stampInk(ItemStack stack) {
        StampInk ink = stack.get(ModDataComponents.STAMP_INK.get());
        // Zero or negative charges count as dry, the same as having no inking at all.
        return ink == null || ink.charges() <= 0 ? null : ink;
    }

    public static void setStampInk(ItemStack stack, @Nullable StampInk ink) {
        // A spent or null inking removes the component rather than storing it, so stampInk() and
        // the stored state always agree.
        if (ink == null || ink.charges() <= 0) {
            stack.remove(ModDataComponents.STAMP_INK.get());
        } else {
            stack.set(ModDataComponents.STAMP_INK.get(), ink);
        }
    }

    /** Typed sheet or plain paper. */
    public static boolean isSheetOrPaper(ItemStack stack) {
        return stack.is(ModItems.TYPED_SHEET.get()) || stack.is(Items.PAPER);
    }

    /** Vanilla dye colour to this mod's 24-bit ink shade. */
    public static int inkForDye(DyeColor dye) {
        // Covers every DyeColor, so the switch expression needs no default branch.
        return switch (dye) {
            case WHITE -> 0xF4F4F4;
            case ORANGE -> 0xD2691E;
            case MAGENTA -> 0xB0307A;
            case LIGHT_BLUE -> 0x3A7BD5;
            case YELLOW -> 0xC9A227;
            case LIME -> 0x6A9A1F;
            case PINK -> 0xD86A9A;
            case GRAY -> 0x555555;
            case LIGHT_GRAY -> 0x9A9A9A;
            case CYAN -> 0x1B7A8C;
            case PURPLE -> 0x5B2A86;
            case BLUE -> 0x1F3A93;
            case BROWN -> 0x5C3A21;
            case GREEN -> 0x2E6B30;
            case RED -> 0xB3261E;
            case BLACK -> Page.INK_BLACK;
        };
    }

    /** Ink left in a pen: its remaining durability. */
    public static int penInkLeft(ItemStack pen) {
        // For example, a pen with max damage 64 and damage 10 has 54 ink left.
        return pen.getMaxDamage() - pen.getDamageValue();
    }
}
