// Stand-in for Minecraft 1.21.1's GuiGraphics (host stub, not the game's code).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * GUI drawing as a recorder: the pose is a real matrix stack, the drawn text, textures and
 * tooltips are kept in lists a test can read; nothing reaches a GPU.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;
    private int scissors;

    /** Every string drawn, in order. */
    public final List<String> texts = new ArrayList<>();
    /** Every texture blitted, in order. */
    public final List<ResourceLocation> blits = new ArrayList<>();
    /** The lines of every tooltip drawn. */
    public final List<List<String>> tooltips = new ArrayList<>();
    /** Tooltip images drawn through their ClientTooltipComponent. */
    public final List<ClientTooltipComponent> tooltipImages = new ArrayList<>();

    /**
     * The Minecraft argument is ignored here, while the game's constructor keeps it for later
     * drawing.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.buffers = buffers;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return buffers;
    }

    public void flush() {
        buffers.endBatch();
    }

    public void setColor(float r, float g, float b, float a) {
    }

    /**
     * Only a depth count is kept, unlike the game, which pushes and applies a scissor rectangle,
     * so nothing drawn here is ever clipped.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors++;
    }

    public void disableScissor() {
        if (scissors == 0) throw new IllegalStateException("Scissor stack underflow");
        scissors--;
    }

    /**
     * Draws nothing in this stub, unlike the game, which fills the rectangle with the colour; the
     * gradient and outline methods below are likewise empty.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void renderOutline(int x, int y, int w, int h, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        texts.add(text);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        texts.add(Font.plain(text));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /**
     * Only the texture is recorded; the position, UV and size arguments are ignored and nothing is
     * drawn.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        blits.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uW, int vH,
                     int texW, int texH) {
        blits.add(texture);
    }

    /**
     * Draws nothing here, unlike the game, which renders the item.
     */
    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        List<String> out = new ArrayList<>();
        for (FormattedCharSequence l : lines) out.add(Font.plain(l));
        tooltips.add(out);
    }

    /** An item's tooltip: its lines, and its image drawn through the factory registered for it. */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        List<String> out = new ArrayList<>();
        for (Component l : lines) out.add(l.getString());
        tooltips.add(out);
        image.map(ClientTooltipComponent::create).ifPresent(c -> {
            tooltipImages.add(c);
            c.getWidth(font);
            c.getHeight();
            c.renderImage(font, x + 12, y - 12 + lines.size() * 10, this);
        });
    }
}
