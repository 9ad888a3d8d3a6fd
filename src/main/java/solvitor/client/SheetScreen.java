/*
 * Everything is drawn in render: the page is scaled by baseScale() times zoom, centred on the
 * screen, then moved by offX/offY. mouseScrolled changes zoom and shifts the offsets so that the
 * spot under the cursor stays put. mouseDragged adds to the offsets. The three mouse handlers
 * share the dragged flag: mouseClicked clears it, mouseDragged sets it only while zoomed, and
 * mouseReleased reads it to decide whether to close.
 */
package solvitor.client;

import solvitor.page.Page;
import solvitor.page.PageData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Read-only view of a typed sheet. Scrolling zooms around the cursor, dragging
 * pans once zoomed in, and a click without a drag closes the screen.
 */
public class SheetScreen extends Screen {

    private static final float MAX_ZOOM = 6F;

    private final PageData data;

    private float zoom = 1F;
    private float offX, offY;
    private boolean dragged;

    public SheetScreen(PageData data) {
        super(Component.translatable("item.glaidens_typography.typed_sheet"));
        this.data = data;
    }

    /** Zoom is always available on this screen. */
    private boolean hasMagnifier() {
        return true;
    }

    private float baseScale() {
        // Fits the page height into the screen height minus 20 pixels, but never scales above 2x.
        return Math.min(2.0F, (height - 20) / (float) Page.HEIGHT);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        float scale = baseScale() * zoom;

        g.pose().pushPose();
        // The offsets are added after centring, so offX = offY = 0 puts the page in the middle of
        // the screen.
        g.pose().translate(width / 2F - (Page.WIDTH * scale) / 2F + offX,
                height / 2F - (Page.HEIGHT * scale) / 2F + offY, 0);
        g.pose().scale(scale, scale, 1F);
        PageRenderer.drawSheetGui(g, font, data);
        g.pose().popPose();

        if (hasMagnifier()) {
            g.pose().pushPose();
            // Moves the zoom label forward in z so it draws over the page.
            g.pose().translate(0, 0, 100);
            g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.sheet.magnifier",
                    Math.round(zoom * 100)), width / 2, height - 11, 0xFF8C877C);
            g.pose().popPose();
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (!hasMagnifier()) return false;
        float old = zoom;
        // Each scroll notch multiplies the zoom by 1.25, clamped to [1, 6]. For example, zoom 1
        // with scrollY 2 becomes 1.5625.
        zoom = Math.max(1F, Math.min(MAX_ZOOM, zoom * (float) Math.pow(1.25, scrollY)));
        // Keep the point under the cursor fixed.
        float cx = (float) mx - width / 2F;
        float cy = (float) my - height / 2F;
        // The gap between the cursor and the offset scales by zoom/old. For example, cx 100, offX
        // 0, old 1 and new 1.25 give offX = 100 - 125 = -25. At a clamp limit zoom equals old, so
        // the offsets stay the same.
        offX = cx - (cx - offX) * zoom / old;
        offY = cy - (cy - offY) * zoom / old;
        // Back at 1x, the offsets are cleared so the page is centred again.
        if (zoom == 1F) { offX = offY = 0; }
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // At 1x a drag neither pans nor sets dragged, so the release still closes the screen.
        if (zoom > 1F) {
            offX += dx;
            offY += dy;
            dragged = true;
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        dragged = false;
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // This runs for a release of any button.
        if (!dragged) onClose();
        return true;
    }

    /** A single-player world keeps ticking under it. */
    @Override
    public boolean isPauseScreen() { return false; }
}
