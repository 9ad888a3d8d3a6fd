package solvitor;

import solvitor.entity.PosterEntity;
import solvitor.init.ModBlocks;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking with paper on a block places it there as loose paper.
 * Blocks with a block entity are left alone, except a sheet pile, where
 * the paper is placed only on a shift-click.
 */
public final class PaperPlacing {
    private PaperPlacing() {}

    /**
     * Runs for every right-click on a block. The event is only touched when paper is actually
     * placed.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        if (!held.is(Items.PAPER)) return;
        boolean pile = event.getLevel().getBlockState(event.getPos()).is(ModBlocks.SHEET_PILE.get());
        // Any other block with a block entity keeps its normal interaction.
        if (!pile && event.getLevel().getBlockEntity(event.getPos()) != null) return;
        if (pile && !event.getEntity().isShiftKeyDown()) return;
        InteractionResult r = PosterEntity.place(event.getLevel(), event.getEntity(),
                event.getPos(), event.getHitVec().getDirection(), event.getEntity().getDirection(), held);
        // PASS lets the click go on to the block and the item as usual, with the event left
        // uncancelled.
        if (r == InteractionResult.PASS) return;
        event.setCanceled(true);
        event.setCancellationResult(r);
    }
}
