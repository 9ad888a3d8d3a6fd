/*
 * Pen item that starts pen editing only when used from the main hand with paper or a typed sheet
 * in the off-hand. On the client it opens the pen screen aimed at the off-hand sheet. The server
 * only reports success, or on failure sends an action-bar message. Both sides run use, and these
 * branches split the work between them.
 */
package solvitor.item;

import solvitor.client.ClientProxy;
import solvitor.network.SheetTarget;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A pen. Used from the main hand with paper or a typed sheet in the off-hand,
 * it opens the pen screen for that sheet.
 */
public class PenItem extends Item {
    public PenItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack pen = player.getItemInHand(hand);
        // A pen used from the off-hand does nothing and passes, leaving the interaction to other
        // handlers.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(pen);
        }
        ItemStack other = player.getOffhandItem();
        // Only the off-hand slot is checked; a sheet anywhere else does not count.
        if (InkTools.isSheetOrPaper(other)) {
            if (level.isClientSide) {
                ClientProxy.openPen(SheetTarget.offhand());
            }
            // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
            // server.
            return InteractionResultHolder.sidedSuccess(pen, level.isClientSide);
        }
        // Sent from the server only, so the message appears once; true puts it on the action bar.
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.glaidens_typography.pen.need_sheet"), true);
        }
        // fail is returned on both sides when no sheet is held.
        return InteractionResultHolder.fail(pen);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.glaidens_typography.pen.hint").withStyle(ChatFormatting.DARK_GRAY));
    }
}
