/*
 * Hooks graffiti into the NeoForge event bus: a flush after each server tick, a chunk's graffiti
 * sent to a player when that chunk is sent, a block's graffiti cleared when the block is broken or
 * a block is placed there, a reset when the server stops, and sponge scrubbing on right-click.
 */
package solvitor.graffiti;

import solvitor.client.GraffitiClient;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GraffitiEvents {

    private GraffitiEvents() {
    }

    public static void init() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> Graffiti.flush(e.getServer()));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((ChunkWatchEvent.Sent e) -> Graffiti.sendChunk(e.getPlayer(), e.getLevel(), e.getPos()));
        // Only the server cleans graffiti.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent e) -> {
            // Breaking and placing both call blockGone, so paint never outlives the block it was
            // on.
            if (e.getLevel() instanceof ServerLevel sl) Graffiti.blockGone(sl, e.getPos());
        });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent e) -> {
            if (e.getLevel() instanceof ServerLevel sl) Graffiti.blockGone(sl, e.getPos());
        });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> Graffiti.serverStopped());
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(GraffitiEvents::sponge);
    }

    private static void sponge(PlayerInteractEvent.RightClickBlock e) {
        var held = e.getItemStack();
        // Any other held item leaves the event untouched.
        if (!held.is(Items.SPONGE) && !held.is(Items.WET_SPONGE)) return;
        // The client only checks whether there is paint to wipe; the server does the scrubbing.
        boolean scrubbed;
        if (e.getLevel().isClientSide()) {
            // Both sides decide whether to cancel, so the client's check keeps its hand swing and
            // use result in line with the server's.
            scrubbed = GraffitiClient.wipes(e.getPos(), e.getHitVec().getDirection());
        } else {
            scrubbed = e.getLevel() instanceof ServerLevel sl
                    && e.getEntity() instanceof ServerPlayer sp
                    && Graffiti.scrub(sl, sp, e.getHitVec(), held.is(Items.WET_SPONGE));
        }
        // When nothing is wiped, the event is left alone and the sponge behaves as normal.
        if (!scrubbed) return;
        // Cancel so the sponge's normal use doesn't run as well.
        e.getEntity().swing(e.getHand());
        e.setCanceled(true);
        // Reporting SUCCESS marks the click as handled, not merely blocked.
        e.setCancellationResult(InteractionResult.SUCCESS);
    }
}
