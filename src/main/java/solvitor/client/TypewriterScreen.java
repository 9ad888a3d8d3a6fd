package solvitor.client;

import solvitor.block.KeyResult;
import solvitor.block.TypewriterBlock;
import solvitor.block.TypewriterBlockEntity;
import solvitor.init.ModSounds;
import solvitor.network.TypographyNetwork;
import solvitor.page.Page;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Typing screen for the typewriter. Every accepted key is sent to the server; this screen only
 * predicts the result locally for immediate sound and status feedback, and slides the paper so
 * the current strike position stays under the strike point.
 *
 * Other keys are left to vanilla handling.
 */
public class TypewriterScreen extends Screen {

    private static final long STATUS_MS = 2500;

    private static final int LAYER_Z = 50;

    private final BlockPos pos;
    /**
     * NaN means the paper has not been placed yet, so the first render snaps it to the target
     * instead of sliding it in.
     */
    private float paperX = Float.NaN, paperY = Float.NaN;
    private long lastFrame = Util.getMillis();
    @Nullable private Component status;
    private long statusUntil;

    public TypewriterScreen(BlockPos pos) {
        super(Component.translatable("block.glaidens_typography.typewriter"));
        this.pos = pos;
    }

    private @Nullable TypewriterBlockEntity machine() {
        if (minecraft == null || minecraft.level == null) return null;
        return minecraft.level.getBlockEntity(pos) instanceof TypewriterBlockEntity be ? be : null;
    }

    public void tick() {
        TypewriterBlockEntity be = machine();
        // This compares squared distances, so the screen closes beyond 8 blocks from the block
        // centre. It also closes when there is no player.
        boolean tooFar = minecraft.player == null
                || minecraft.player.distanceToSqr(Vec3.atCenterOf(pos)) > 8 * 8;
        if (be == null || !be.hasSheet() || tooFar) onClose();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Every typed character is consumed, even one the machine refuses, so none reaches vanilla
        // handling.
        press(c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // -2: carriage return
            press(TypewriterBlockEntity.KEY_RETURN);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // -1: backspace
            press(TypewriterBlockEntity.KEY_BACKSPACE);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void press(int key) {
        TypewriterBlockEntity be = machine();
        if (be == null || minecraft.level == null) return;

        // Predict locally to give feedback the instant the key goes down; the server is the
        // authority. A refused key sends nothing and makes no sound.
        KeyResult r = be.press(key);
        // Only these two results count as refused. NO_RIBBON, RIBBON_DRY and PAGE_END are still
        // sent and still play a sound.
        if (r == KeyResult.NO_SHEET || r == KeyResult.IGNORED) return;

        PacketDistributor.sendToServer(new TypographyNetwork.C2STypewriterKey(pos, key));

        SoundEvent sound = TypewriterBlock.soundFor(r);
        // Pitch varies from 0.92 to 1.08 so repeated strikes do not sound identical.
        float pitch = 0.92f + minecraft.level.random.nextFloat() * 0.16f;
        if (sound != null)
            minecraft.level.playLocalSound(pos, sound, SoundSource.BLOCKS, 0.7f, pitch, false);
        if (be.bellRings(r, key))
            minecraft.level.playLocalSound(pos, ModSounds.TYPEWRITER_BELL.get(),
                    SoundSource.BLOCKS, 0.8f, 1f, false);
        switch (r) {
            case NO_RIBBON -> flash("no_ribbon");
            case RIBBON_DRY -> flash("ribbon_dry");
            case PAGE_END -> flash("page_end");
            default -> {
            }
        }
    }

    private void flash(String key) {
        status = Component.translatable("screen.glaidens_typography.typewriter." + key);
        statusUntil = Util.getMillis() + STATUS_MS;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        TypewriterBlockEntity be = machine();
        if (be == null) return;

        int cx = width / 2;
        // The slit sits below centre, at 62% of the screen height.
        int slitY = (int) (height * 0.62f);

        // Where the strike point sits on the page, measured from the page origin.
        float strikeX = Page.MARGIN + be.col() * Page.CELL_W + 3.5f;
        float strikeY = Page.MARGIN + be.row() * Page.LINE_H;
        float targetX = cx - strikeX;
        float targetY = slitY - strikeY;

        long now = Util.getMillis();
        // k is the share of the remaining gap closed this frame. A 15 ms frame gives 0.25, and any
        // frame of 60 ms or more snaps to the target. Capping k at 1 prevents overshoot.
        float k = Math.min(1f, (now - lastFrame) / 60f);
        lastFrame = now;
        if (Float.isNaN(paperX)) {
            paperX = targetX;
            paperY = targetY;
        } else {
            paperX += (targetX - paperX) * k;
            paperY += (targetY - paperY) * k;
        }

        // The page at its eased position, drawn under the plate.
        g.pose().pushPose();
        g.pose().translate(paperX, paperY, 0);
        PageRenderer.drawPaper(g, 0, 0);
        PageRenderer.drawPage(g, font, be.page(), 0, 0);
        g.pose().popPose();

        // The plate, drawn on an upper layer so the page passes underneath it. Everything from
        // the bar down is body.
        g.pose().pushPose();
        // The plate is lifted in Z so it covers the page wherever the page has slid.
        g.pose().translate(0, 0, LAYER_Z);

        // The bar starts one row height (9) plus 1 below the slit, just under the line being
        // struck.
        int barTop = slitY + Page.LINE_H + 1;
        int barLeft = cx - 170 - 40;
        int barRight = cx + 170 + 40;

        // The bar: a steel bar, light on top, with little stops at the ends.
        g.fill(barLeft, barTop, barRight, barTop + 10, 0xFF2B2B2E);
        g.fill(barLeft, barTop + 1, barRight, barTop + 3, 0xFF4A4A50);
        g.fill(barLeft - 6, barTop - 2, barLeft, barTop + 12, 0xFF6E6A62);
        g.fill(barRight, barTop - 2, barRight + 6, barTop + 12, 0xFF6E6A62);

        // Body below the bar.
        g.fill(0, barTop + 10, width, height, 0xFF18181A);
        g.fill(0, barTop + 10, width, barTop + 11, 0xFF3A3A3E);

        // Guides either side of the strike point.
        g.fill(cx - 9, slitY + Page.LINE_H - 2, cx - 5, barTop + 1, 0xFFB8B4AA);
        g.fill(cx + 5, slitY + Page.LINE_H - 2, cx + 9, barTop + 1, 0xFFB8B4AA);
        // Blinking strike marker.
        if (now / 450 % 2 == 0)
            g.fill(cx - 3, slitY + Page.LINE_H - 1, cx + 3, slitY + Page.LINE_H, 0xFFB03020);

        // Status under the bar.
        int infoY = barTop + 20;
        g.drawCenteredString(font, ribbonLine(be.ribbon()), cx, infoY, 0xFFD8D2C4);
        // Row and column are shown 1-based, each out of 22.
        g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.typewriter.position",
                be.row() + 1, Page.ROWS, be.col() + 1, Page.COLS),
                cx, infoY + 12, 0xFF8C877C);
        g.drawCenteredString(font,
                Component.translatable("screen.glaidens_typography.typewriter.hint"),
                cx, height - 14, 0xFF6C685F);
        // An expired status is only hidden, never cleared. The next flash overwrites it.
        if (status != null && now < statusUntil)
            g.drawCenteredString(font, status, cx, infoY + 28, 0xFFE05A40);

        g.pose().popPose();
    }

    private static Component ribbonLine(ItemStack ribbon) {
        if (ribbon.isEmpty())
            return Component.translatable("screen.glaidens_typography.typewriter.ribbon_none");
        if (TypewriterBlockEntity.isDry(ribbon))
            return Component.translatable("screen.glaidens_typography.typewriter.ribbon_dry_short");
        // Uses left are the ribbon's max damage minus its current damage.
        int left = ribbon.getMaxDamage() - ribbon.getDamageValue();
        return Component.translatable("screen.glaidens_typography.typewriter.ribbon_left", left);
    }

    // A translucent dim over the world.
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xC0101012);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
