/*
 * The paper swatch is filled first, so it shows even when the texture is missing. The texture is
 * asked for with seed 0 and fade 0, so it shows only the per-image wear. It is blitted from
 * STAMP_SIZE down to 48 pixels under a colour tint, and the tint and blending are undone
 * afterwards.
 */
package solvitor.client;

import com.mojang.blaze3d.systems.RenderSystem;

import solvitor.item.StampTooltip;
import solvitor.network.InkNetwork;
import solvitor.page.Page;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * A stamp's tooltip: its design on a paper swatch, tinted with the ink it
 * carries, or grey when it has none.
 */
public class StampTooltipRenderer implements ClientTooltipComponent {

    private static final int SIZE = 48;
    private static final int PAD = 3;

    private final StampTooltip tip;

    public StampTooltipRenderer(StampTooltip tip) {
        this.tip = tip;
    }

    @Override
    public int getHeight() {
        return SIZE + PAD * 2 + 4;
    }

    @Override
    public int getWidth(Font font) {
        return SIZE + PAD * 2;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics g) {
        int top = y + 2;
        g.fill(x, top, x + SIZE + PAD * 2, top + SIZE + PAD * 2, Page.PAPER_COLOR);
        ResourceLocation tex = StampTextures.get(tip.imageId(), 0, 0);
        // A null texture means the image is not ready, so the swatch stays blank and a later
        // render asks again.
        if (tex == null) return;
        int rgb = tip.inked() ? tip.color() : 0x8A8478;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Splits 0xRRGGBB into red, green and blue channels from 0 to 1, used as the tint.
        g.setColor((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F, 1F);
        g.blit(tex, x + PAD, top + PAD, SIZE, SIZE, 0F, 0F, InkNetwork.STAMP_SIZE, InkNetwork.STAMP_SIZE,
                InkNetwork.STAMP_SIZE, InkNetwork.STAMP_SIZE);
        // Restores white so the tint does not carry over to later GUI draws.
        g.setColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }
}
