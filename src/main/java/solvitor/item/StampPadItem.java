package solvitor.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * A stamp pad: inks a carved stamp held in the main hand. Its tooltip shows the ink in its own color.
 */
public class StampPadItem extends BlockItem {

    public StampPadItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The color comes from the same InkTools.inkColor call that sets a stamp's ink when this
        // pad inks it.
        tooltip.add(Component.translatable("tooltip.glaidens_typography.stamp_pad.ink")
                .withStyle(s -> s.withColor(InkTools.inkColor(stack))));
        tooltip.add(Component.translatable("tooltip.glaidens_typography.stamp_pad.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
