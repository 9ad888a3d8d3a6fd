/*
 * Forme item whose state is a PageData component. A forme with a non-blank page counts as set, and
 * its name and tooltip switch on that. A missing component reads as PageData.EMPTY, so nothing
 * here handles null.
 */
package solvitor.item;

import solvitor.init.ModDataComponents;
import solvitor.page.PageData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A forme holding a page of set type; named and described by its page.
 */
public class FormeItem extends Item {
    public FormeItem(Properties props) {
        super(props);
    }

    /**
     * Never null: a stack without the PAGE component yields PageData.EMPTY.
     */
    public static PageData page(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY);
    }

    public static boolean isSet(ItemStack stack) {
        return !page(stack).isBlank();
    }

    @Override
    public Component getName(ItemStack stack) {
        // The name ignores what is on the page; it only tells blank from set.
        return Component.translatable(isSet(stack)
                ? "item.glaidens_typography.forme.set"
                : "item.glaidens_typography.forme");
    }

    // Never shows the enchantment glint.
    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        PageData data = page(stack);
        if (data.isBlank()) {
            tooltip.add(Component.translatable("tooltip.glaidens_typography.forme.empty")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // Shows the page's first line wrapped in curly quotes, at whatever length firstLine
            // returns.
            tooltip.add(Component.literal("\u201c" + data.firstLine() + "\u201d")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
