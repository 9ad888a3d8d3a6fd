/*
 * Cliche item whose size, kind and id live in the CLICHE data component rather than in separate
 * items. of builds a stack carrying that component and data reads it back. The tooltip and display
 * name both branch on it, so posters get their own name and a sheets line in place of a size line.
 */
package solvitor.item;

import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A cliche for the printing press, described by its {@link ClicheData}.
 */
public class ClicheItem extends Item {
    public ClicheItem(Properties props) {
        super(props);
    }

    /**
     * Null when the stack carries no CLICHE component, so every caller has to check.
     */
    @Nullable
    public static ClicheData data(ItemStack stack) {
        return stack.get(ModDataComponents.CLICHE.get());
    }

    /**
     * Always yields a single ModItems.CLICHE stack, whatever item the data came from.
     */
    public static ItemStack of(ClicheData data) {
        ItemStack s = new ItemStack(ModItems.CLICHE.get());
        s.set(ModDataComponents.CLICHE.get(), data);
        return s;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        ClicheData d = data(stack);
        // A cliche without data shows only its default name, with no extra lines.
        if (d == null) {
            return;
        }
        // Both keys receive w then h as their two arguments; only the key changes between posters
        // and blocks.
        tooltip.add(Component.translatable(d.poster()
                        ? "tooltip.glaidens_typography.cliche.sheets"
                        : "tooltip.glaidens_typography.cliche.size", d.w(), d.h())
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.glaidens_typography.cliche.id", d.id())
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public Component getName(ItemStack stack) {
        ClicheData d = data(stack);
        // Stacks with no data fall back to the plain item name, as block cliches do.
        return d != null && d.poster()
                ? Component.translatable("item.glaidens_typography.cliche.poster")
                : super.getName(stack);
    }
}
