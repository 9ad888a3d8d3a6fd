package solvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import solvitor.entity.PosterEntity;
import solvitor.entity.StickerEntity;
import solvitor.init.ModItems;
import solvitor.network.InkNetwork;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of sticker placement. Ctrl+scroll turns the held sticker in 15°
 * steps, and a ghost of it is drawn where the crosshair would put it. While
 * the spray can is in use the ghost stays pinned where spraying began.
 */
public final class StickerAim {

    private static final int STEP = 15;

    private StickerAim() {}

    /** Registers the scroll, render and logout listeners. */
    public static void init() {
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener((InputEvent.MouseScrollingEvent e) -> { if (scroll(e.getScrollDeltaY())) e.setCanceled(true); });
        // Drawn after entities, in coordinates relative to the camera.
        bus.addListener((RenderLevelStageEvent e) -> { if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) ghost(e.getPoseStack(), e.getCamera().getPosition()); });
        // A new world starts with an unturned sticker.
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> rotation = 0);
    }

    /** Current turn in degrees; reset on logout. */
    private static int rotation = 0;

    /** Placement frozen while spraying: {pos, face, up, rotation}. */
    @Nullable
    private static Object[] pinned;

    /** The page held as a sticker (or, with the spray can, the cut sheet in the off hand), or null. */
    @Nullable
    private static PageData held() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        ItemStack stack = mc.player.getMainHandItem();
        // With the spray can, the ghost is the cut sheet in the off hand.
        if (stack.is(ModItems.SPRAY_CAN.get())) {
            ItemStack off = mc.player.getOffhandItem();
            if (!off.is(ModItems.TYPED_SHEET.get())) return null;
            PageData p = SheetTarget.pageOf(off);
            return p.isCut() ? p : null;
        }
        if (!stack.is(ModItems.TYPED_SHEET.get())) return null;
        PageData p = SheetTarget.pageOf(stack);
        return p.isSticker() ? p : null;
    }

    /**
     * Ctrl+scroll turns the held sticker. Returns true when the scroll was
     * used, so the event can be cancelled and the hotbar does not scroll too.
     */
    private static boolean scroll(double delta) {
        Minecraft mc = Minecraft.getInstance();
        // Only acts with no screen open and a sticker or sprayable sheet held; otherwise the
        // hotbar gets the scroll.
        if (delta == 0 || mc.screen != null || held() == null) return false;
        if (!Screen.hasControlDown()) return false;
        // floorMod keeps the turn in 0..345, so turning back from 0 gives 345.
        rotation = Math.floorMod(rotation + (delta > 0 ? STEP : -STEP), 360);
        // Every step is sent to the server as it happens.
        TypographyPackets.sendStickerTurn(rotation);
        // true shows the message on the action bar instead of in chat.
        mc.player.displayClientMessage(Component.translatable(
                "message.glaidens_typography.sticker.turn", rotation), true);
        return true;
    }

    /** Where the crosshair would put the sticker: {@code {pos, face}}, or null. */
    @Nullable
    private static Object[] aim() {
        Minecraft mc = Minecraft.getInstance();
        HitResult hit = mc.hitResult;
        // Holding shift gives no block aim, but posters are still aimed at.
        if (hit instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK && !mc.player.isShiftKeyDown()) {
            return new Object[]{ b.getLocation(), b.getDirection() };
        }
        if (hit instanceof EntityHitResult eh && eh.getEntity() instanceof PosterEntity poster) {
            // On a poster the sticker takes the poster's facing.
            return new Object[]{ eh.getLocation(), poster.getDirection() };
        }
        return null;
    }

    private static void ghost(PoseStack pose, Vec3 camera) {
        PageData page = held();
        if (page == null) return;
        Minecraft mc = Minecraft.getInstance();

        boolean spraying = mc.player.isUsingItem()
                && mc.player.getUseItem().is(ModItems.SPRAY_CAN.get());
        // Stopping the spray clears the pin, so the next spray pins afresh.
        if (!spraying) pinned = null;

        // While spraying, the pinned placement takes precedence over the crosshair.
        Object[] found = spraying && pinned != null ? pinned : aim();
        if (found == null) return;
        if (spraying && pinned == null) {
            // First frame of spraying: pin the placement.
            pinned = new Object[]{ found[0], found[1],
                    StickerEntity.upOn((Direction) found[1], mc.player.getDirection()), rotation };
        }
        Vec3 at = (Vec3) found[0];
        Direction face = (Direction) found[1];
        // aim() gives two entries, so the up direction and turn are computed live; a pin gives
        // four.
        Direction upDir = found.length > 2 ? (Direction) found[2]
                : StickerEntity.upOn(face, mc.player.getDirection());
        int rot = found.length > 3 ? (int) found[3] : rotation;

        pose.pushPose();
        // Slightly off the face to avoid z-fighting.
        pose.translate(at.x - camera.x + face.getStepX() * 0.004,
                at.y - camera.y + face.getStepY() * 0.004,
                at.z - camera.z + face.getStepZ() * 0.004);
        StickerRenderer.orient(pose, face, upDir, rot);
        // Centres the page on its cut bounds.
        StickerRenderer.centre(pose, CutSheets.bounds(page));

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        CutSheets.drawGhost(page, pose, buffers);
        // Flushed at once, while this pose is still pushed.
        buffers.endBatch();
        pose.popPose();
    }

    /** Sends the sticker's turn to the server. */
    static final class TypographyPackets {

        static void sendStickerTurn(int rotation) {
            PacketDistributor.sendToServer(new InkNetwork.C2SStickerTurn(rotation));
        }
    }
}
