/*
 * Reports the page size times 0.45, rounded, as its width and height, with 4 extra pixels of
 * height. renderImage draws the sheet with the same GUI routine as the full view, under that
 * scale.
 */
package solvitor.client;

import solvitor.item.SheetTooltip;
import solvitor.page.Page;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/**
 * Tooltip thumbnail of a typed sheet, drawn at a reduced scale.
 */
public class SheetTooltipRenderer implements ClientTooltipComponent {

    private static final float SCALE = 0.45F;
    private static final int W = Math.round(Page.WIDTH * SCALE);
    private static final int H = Math.round(Page.HEIGHT * SCALE);

    private final SheetTooltip tip;

    public SheetTooltipRenderer(SheetTooltip tip) {
        this.tip = tip;
    }

    @Override
    public int getHeight() {
        // The extra 4 pixels leave room for the 2-pixel downward shift applied in renderImage.
        return H + 4;
    }

    @Override
    public int getWidth(Font font) {
        return W;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics g) {
        g.pose().pushPose();
        g.pose().translate(x, y + 2, 0);
        g.pose().scale(SCALE, SCALE, 1);
        PageRenderer.drawSheetGui(g, font, tip.page());
        g.pose().popPose();
    }
}
