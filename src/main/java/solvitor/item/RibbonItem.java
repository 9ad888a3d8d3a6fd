/*
 * Ribbon item whose tooltip uses the typewriter's dryness test and, when inked, the INK_COLOR
 * component.
 */
package solvitor.item;

import solvitor.block.TypewriterBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Ink ribbon spool; its tooltip shows whether it is dry or its ink colour. */
public class RibbonItem extends Item {
    public RibbonItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Dryness is decided by TypewriterBlockEntity.isDry, so the tooltip uses the same test as
        // the typewriter code.
        if (TypewriterBlockEntity.isDry(stack)) {
            tooltip.add(Component.translatable("tooltip.glaidens_typography.ribbon.dry")
                    .withStyle(ChatFormatting.RED));
        } else {
            // The line is tinted with the ribbon's shade; a ribbon without INK_COLOR shows in the
            // black ink shade.
            tooltip.add(Component.translatable("tooltip.glaidens_typography.ribbon.ink")
                    .withStyle(s -> s.withColor(InkTools.inkColor(stack))));
        }
    }
}
