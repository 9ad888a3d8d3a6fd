package solvitor;

import solvitor.client.ClientProxy;
import solvitor.item.InkTools;
import solvitor.network.SheetTarget;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Shears in the main hand with a sheet or paper in the off-hand open
 * the scissors screen.
 */
public final class ShearsCutting {
    private ShearsCutting() {}

    /**
     * Registered on both sides. Each side cancels the click so the shears' own use does not run.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(ShearsCutting::use);
    }

    /**
     * Tooltips exist only on the client, so this is registered only there.
     */
    public static void initClient() {
        NeoForge.EVENT_BUS.addListener(ShearsCutting::tooltip);
    }

    private static void use(PlayerInteractEvent.RightClickItem e) {
        // Off-hand clicks are skipped, so one right-click is handled once, not once per hand.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        if (!e.getItemStack().is(Items.SHEARS)) return;
        // Only with a sheet or paper in the off-hand; otherwise leave the click alone.
        if (!InkTools.isSheetOrPaper(e.getEntity().getOffhandItem())) return;
        // Only the client opens the screen. The server just cancels and reports success.
        if (e.getLevel().isClientSide()) ClientProxy.openScissors(SheetTarget.offhand());
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static void tooltip(ItemTooltipEvent e) {
        if (!e.getItemStack().is(Items.SHEARS)) return;
        e.getToolTip().add(Component.translatable("tooltip.glaidens_typography.scissors.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
