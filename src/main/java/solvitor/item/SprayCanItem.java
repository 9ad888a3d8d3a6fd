/*
 * Spray can that stays in use for as long as right-click is held. use starts the hold, and
 * onUseTick then runs every held tick on both sides. The server player drives Graffiti.spray,
 * while the client player draws GraffitiFx in the can's colour. On release the server calls
 * Graffiti.stop with the user's UUID, closing the run of per-tick sprays.
 */
package solvitor.item;

import solvitor.client.GraffitiFx;
import solvitor.graffiti.Graffiti;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A can of spray paint. Hold right-click to spray: each held tick the server
 * paints via {@link Graffiti}, while the client shows the spray effect in the
 * can's ink colour.
 */
public class SprayCanItem extends Item {
    public SprayCanItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack can = player.getItemInHand(hand);
        // Off-hand use passes, so spraying only starts from the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(can);
        }
        // consume starts the hold without an arm swing; the can itself is not used up.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(can);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is one hour at 20 ticks per second, so in practice the hold lasts until
        // release.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // No hand animation plays while spraying.
        return UseAnim.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack can, int remaining) {
        // The ServerPlayer test comes first, and the client branch needs a Player, so any other
        // living entity using a can does nothing.
        if (entity instanceof ServerPlayer sp) {
            Graffiti.spray(sp, can);
        } else if (level.isClientSide && entity instanceof Player p) {
            // The colour is masked to 24 bits before it reaches the effect, dropping any alpha
            // bits.
            GraffitiFx.spray(p, InkTools.inkColor(can) & 0x00FFFFFF);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Stopping is keyed by the user's UUID and happens only on the server.
        if (!level.isClientSide) {
            Graffiti.stop(entity.getUUID());
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.glaidens_typography.spray_can.paint")
                .withStyle(s -> s.withColor(InkTools.inkColor(stack))));
        tooltip.add(Component.translatable("tooltip.glaidens_typography.spray_can.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
