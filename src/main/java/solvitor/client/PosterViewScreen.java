/*
 * Full-screen view of a tiled poster image, with one square grid cell per tile, filled only for
 * tiles marked in have. Each frame it draws paper for held cells, then the tinted image pieces,
 * then each cell's paint clipped to the cell, then faint outlines for missing cells, and last a
 * caption. Scrolling zooms about the cursor from 1 to 6 times, dragging pans while zoomed, and a
 * click that is not a drag closes the screen.
 */
package solvitor.client;

import com.mojang.blaze3d.systems.RenderSystem;

import solvitor.page.Page;
import solvitor.page.PagePaint;
import solvitor.page.Tile;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PosterViewScreen extends Screen {

    private static final float MAX_ZOOM = 6.0F;

    private final Tile tile;
    private final int ink;
    /**
     * have and paint are indexed y * cols + x and need cols * rows entries.
     */
    private final boolean[] have;
    private final List<List<Integer>> paint;

    private float zoom = 1.0F;
    /**
     * Pan in screen pixels, added to the centred grid origin.
     */
    private float offX;
    private float offY;
    /**
     * Cleared on press and set by a drag, so that release closes the screen only after a plain
     * click.
     */
    private boolean dragged;

    public PosterViewScreen(Tile tile, int ink, boolean[] have, List<List<Integer>> paint) {
        super(Component.translatable("item.glaidens_typography.typed_sheet"));
        this.tile = tile;
        this.ink = ink;
        this.have = have;
        this.paint = paint;
    }

    /**
     * Cell size in pixels at zoom 1: the largest square that fits with 10 px spare across and 30
     * px down. At 420 by 270 with 4 by 3 tiles it is min(100, 80) = 80.
     */
    private float baseSide() {
        return Math.min((float) (width - 20) / tile.cols(), (float) (height - 30) / tile.rows());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        float side = baseSide() * zoom;
        float x0 = width / 2F - side * tile.cols() / 2F + offX;
        // The centre line is (height - 10) / 2, which moves the grid up 5 px to make room for the
        // caption.
        float y0 = (height - 10) / 2F - side * tile.rows() / 2F + offY;

        ClientImages.Entry entry = ClientImages.get(tile.imageId());
        int held = 0;

        g.pose().pushPose();
        g.pose().translate(x0, y0, 0);
        // Scaling by side makes each unit square one cell, so fill(x, y, x + 1, y + 1) paints
        // exactly that tile.
        g.pose().scale(side, side, 1);
        for (int y = 0; y < tile.rows(); y++)
            for (int x = 0; x < tile.cols(); x++)
                if (have[y * tile.cols() + x]) {
                    held++;
                    g.fill(x, y, x + 1, y + 1, Page.PAPER_COLOR);
                }
        g.pose().popPose();

        if (entry.state() == ClientImages.State.READY) {
            // Flushing draws the queued fills before blend and shader colour change.
            g.flush();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (entry.colour()) g.setColor(1, 1, 1, 1);
            else g.setColor(((ink >> 16) & 0xFF) / 255F, ((ink >> 8) & 0xFF) / 255F, (ink & 0xFF) / 255F, 1);
            // Integer division: a 100 px wide texture with 3 cols gives uw 33, and its last pixel
            // column is never shown.
            int uw = entry.width() / tile.cols();
            int vh = entry.height() / tile.rows();
            for (int y = 0; y < tile.rows(); y++)
                for (int x = 0; x < tile.cols(); x++) {
                    if (!have[y * tile.cols() + x]) continue;
                    // Rounding each edge on its own lets neighbouring cells share edges without
                    // gaps, even if cell widths differ by a pixel.
                    int sx = Math.round(x0 + x * side), sy = Math.round(y0 + y * side);
                    int ex = Math.round(x0 + (x + 1) * side), ey = Math.round(y0 + (y + 1) * side);
                    g.blit(entry.texture(), sx, sy, ex - sx, ey - sy, x * uw, y * vh, uw, vh,
                            entry.width(), entry.height());
                }
            // Restores colour and blend so later drawing is not tinted.
            g.setColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
        }

        for (int y = 0; y < tile.rows(); y++)
            for (int x = 0; x < tile.cols(); x++) {
                List<Integer> cellPaint = paint.get(y * tile.cols() + x);
                if (!have[y * tile.cols() + x] || cellPaint.isEmpty()) continue;
                int sx = Math.round(x0 + x * side), sy = Math.round(y0 + y * side);
                int ex = Math.round(x0 + (x + 1) * side), ey = Math.round(y0 + (y + 1) * side);
                ResourceLocation tex = PaintTextures.get(cellPaint);
                int paintCols = PagePaint.COLS, paintRows = PagePaint.ROWS, cell = PagePaint.CELL;

                // Show only the part of the page's paint that falls on this tile
                g.enableScissor(sx, sy, ex, ey);
                g.pose().pushPose();
                g.pose().translate(sx, sy, 1);
                // Maps Page.WIDTH page units onto the cell in both axes and shifts up by tileTop,
                // so only the page band that matches this tile lands in the scissor box.
                g.pose().scale((ex - sx) / (float) Page.WIDTH, (ey - sy) / (float) Page.WIDTH, 1F);
                g.pose().translate(0, -Page.tileTop(), 0);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                g.blit(tex, 0, 0, paintCols * cell, paintRows * cell, 0F, 0F, paintCols, paintRows,
                        paintCols, paintRows);
                g.flush();
                RenderSystem.disableBlend();
                g.pose().popPose();
                g.disableScissor();
            }

        for (int y = 0; y < tile.rows(); y++)
            for (int x = 0; x < tile.cols(); x++) {
                if (have[y * tile.cols() + x]) continue;
                int sx = Math.round(x0 + x * side), sy = Math.round(y0 + y * side);
                int ex = Math.round(x0 + (x + 1) * side), ey = Math.round(y0 + (y + 1) * side);
                // Inset 1 px, in white at alpha 0x40.
                g.renderOutline(sx + 1, sy + 1, ex - sx - 2, ey - sy - 2, 0x40FFFFFF);
            }

        int all = tile.cols() * tile.rows();
        g.pose().pushPose();
        // z 100 keeps the caption above everything drawn before it.
        g.pose().translate(0, 0, 100);
        g.drawCenteredString(font,
                held < all
                        ? Component.translatable("screen.glaidens_typography.poster.partial", held, all)
                        : Component.translatable("screen.glaidens_typography.poster.whole",
                                tile.cols(), tile.rows()),
                width / 2, height - 11, 0xFF8C877C);
        g.pose().popPose();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        float old = zoom;
        // Each scroll step multiplies zoom by 1.25, kept within 1 to 6, so one step up from 1
        // gives 1.25.
        zoom = Math.max(1.0F, Math.min(MAX_ZOOM, zoom * (float) Math.pow(1.25, scrollY)));
        // Keep the point under the cursor fixed while zooming
        float cx = (float) mx - width / 2F, cy = (float) my - (height - 10) / 2F;
        // The point under the cursor sits cx - offX from the centre and grows by zoom / old. With
        // cx 100, offX 0 and zoom going from 1 to 1.25, offX becomes 100 - 125 = -25.
        offX = cx - (cx - offX) * zoom / old;
        offY = cy - (cy - offY) * zoom / old;
        // Back at zoom 1, the pan is cleared so the grid returns to centre.
        if (zoom == 1.0F) {
            offX = offY = 0F;
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (zoom > 1.0F) {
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
        if (!dragged) {
            onClose();
        }
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this view is open.
        return false;
    }

}
