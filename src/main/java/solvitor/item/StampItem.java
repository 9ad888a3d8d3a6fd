package solvitor.item;

import solvitor.client.ClientProxy;
import solvitor.init.ModItems;
import solvitor.init.ModSounds;
import solvitor.network.SheetTarget;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A stamp with a carved design.
 *
 * Used blank, it opens the stamp design editor. Once carved, it takes ink from a stamp pad held in
 * the off hand (eight charges at a time), and when inked it presses its design onto a sheet or paper
 * held in the off hand.
 */
public class StampItem extends Item {

    public StampItem(Properties props) {
        super(props);
    }

    @Override
    public Component getName(ItemStack stack) {
        // A design of 0 means the stamp is still blank. The same test gates use, the tooltip image
        // and the hover text.
        return Component.translatable(InkTools.stampDesign(stack) == 0
                ? "item.glaidens_typography.stamp.blank"
                : "item.glaidens_typography.stamp");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stamp = player.getItemInHand(hand);
        // Only a stamp in the main hand acts. The off hand is where the pad or sheet is read from,
        // so a stamp held there passes.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.pass(stamp);
        }
        if (InkTools.stampDesign(stamp) == 0) {
            // blank — open the design editor
            if (level.isClientSide) {
                // The editor is a client screen. The server only reports success.
                ClientProxy.openStampEditor();
            }
            return InteractionResultHolder.sidedSuccess(stamp, level.isClientSide);
        }
        // carved, with a pad in the off hand: the pad inks the stamp with eight charges at once,
        // and a worn out pad crumbles.
        ItemStack offhand = player.getOffhandItem();
        if (offhand.is(ModItems.STAMP_PAD.get())) {
            if (!level.isClientSide) {
                // Inking replaces the stamp's ink outright. Any leftover charges are discarded and
                // the count resets to 8 in the pad's color.
                InkTools.setStampInk(stamp, new StampInk(InkTools.inkColor(offhand), StampInk.CHARGES));
                // Creative players ink without wearing the pad.
                if (!player.getAbilities().instabuild) {
                    offhand.setDamageValue(offhand.getDamageValue() + 1);
                    // Each inking adds one damage, and the pad is removed once damage reaches its
                    // maximum. A fresh pad with max damage 16 gives 16 inkings.
                    if (offhand.getDamageValue() >= offhand.getMaxDamage()) {
                        offhand.shrink(1);
                    }
                }
                // With a null player the sound reaches every nearby player, the user included.
                level.playSound(null, player.blockPosition(), ModSounds.PRESS_INK.get(), SoundSource.PLAYERS, 0.7f, 1.2f);
            }
            return InteractionResultHolder.sidedSuccess(stamp, level.isClientSide);
        }
        // a dry stamp can't press anything
        if (InkTools.stampInk(stamp) == null) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.glaidens_typography.stamp.dry"), true);
            }
            return InteractionResultHolder.fail(stamp);
        }
        // inked — press onto the sheet or paper held in the off hand
        if (InkTools.isSheetOrPaper(offhand)) {
            if (level.isClientSide) {
                // This only opens the pressing screen on the client, aimed at the off-hand sheet.
                // No charge is spent here.
                ClientProxy.openStamp(SheetTarget.offhand());
            }
            return InteractionResultHolder.sidedSuccess(stamp, level.isClientSide);
        }
        // inked but nothing to press onto: say so
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.glaidens_typography.pen.need_sheet"), true);
        }
        return InteractionResultHolder.fail(stamp);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        int design = InkTools.stampDesign(stack);
        if (design == 0) {
            return Optional.empty();
        }
        StampInk ink = InkTools.stampInk(stack);
        // A dry stamp gets color 0 with inked false, so the image should go by the flag, not the
        // color.
        return Optional.of(new StampTooltip(design, ink == null ? 0 : ink.color(), ink != null));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        if (InkTools.stampDesign(stack) == 0) {
            tooltip.add(Component.translatable("tooltip.glaidens_typography.stamp.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // the carved face: how many marks its ink still holds, in the ink's own color
        StampInk ink = InkTools.stampInk(stack);
        if (ink == null) {
            tooltip.add(Component.translatable("tooltip.glaidens_typography.stamp.dry")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // The line is drawn in the ink's color and shows the charges left.
            tooltip.add(Component.translatable("tooltip.glaidens_typography.stamp.inked", ink.charges())
                    .withStyle(s -> s.withColor(ink.color())));
        }
    }
}
