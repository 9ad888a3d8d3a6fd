/*
 * Builds on DeskScreen, using its target, onPage, toPageX/toPageY, pageY and its
 * drawOnPage/drawOverlay hooks. The one rotation field is shared by scrolling, the preview and the
 * packet, so the impression is sent with the angle that was shown. The ink is read again from the
 * main-hand item on each click and each frame, so the preview and the charge label follow the
 * stack.
 */
package solvitor.client;

import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.item.StampInk;
import solvitor.network.InkNetwork;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Desk screen for the stamp. The held stamp's design is previewed under the
 * cursor, scrolling turns it in 5° steps, and a left click on the page sends
 * the impression to the server.
 */
public class StampScreen extends DeskScreen {

    private float rotation = 0F;

    public StampScreen(SheetTarget target) {
        super(Component.translatable("item.glaidens_typography.stamp"), target, ModItems.STAMP.get());
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Java's % keeps the sign, so scrolling down from 0 gives -5, and the value stays between
        // -360 and 360. For example, 355 + 5 gives 0.
        rotation = (rotation + (float) scrollY * 5F) % 360F;
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only a left click inside the page is handled here; any other click goes to DeskScreen.
        if (button == 0 && onPage(mx, my)) {
            // A stamp without ink has nothing to send.
            if (InkTools.stampInk(minecraft.player.getMainHandItem()) == null) return true;
            // Page coordinates are sent in quarter steps, rounded. For example, x 12.3 is sent as
            // 49.
            PacketDistributor.sendToServer(new InkNetwork.C2SStamp(target,
                    Math.round(toPageX(mx) * 4F),
                    Math.round(toPageY(my) * 4F),
                    Math.round(rotation)));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    protected void drawOnPage(GuiGraphics g, PageData page, float mx, float my) {
        ItemStack stamp = minecraft.player.getMainHandItem();
        StampInk ink = InkTools.stampInk(stamp);
        // The preview is skipped without ink, or when a cursor coordinate is negative.
        if (ink == null || mx < 0 || my < 0) return;
        // The preview is clipped to the page and is given the number of charges already used, the
        // ink colour, the cursor, the rotation and a 0.5 scale.
        HandworkRenderer.clipToPage(g, 0, 0, () -> HandworkRenderer.drawStampGui(g,
                InkTools.stampDesign(stamp), 20973,
                StampInk.CHARGES - ink.charges(),
                ink.color(), mx, my, rotation, 0.5F));
    }

    @Override
    protected void drawOverlay(GuiGraphics g, int mouseX, int mouseY) {
        StampInk ink = InkTools.stampInk(minecraft.player.getMainHandItem());
        // The charge count, or the dry message, sits 12 pixels above the top of the page.
        g.drawCenteredString(font, ink == null
                ? Component.translatable("screen.glaidens_typography.stamp.dry")
                : Component.translatable("screen.glaidens_typography.stamp.charges", ink.charges()),
                width / 2, (int) pageY - 12, 0xFFD8D2C4);
        g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.stamp.hint"),
                width / 2, height - 12, 0xFF6C685F);
    }
}
