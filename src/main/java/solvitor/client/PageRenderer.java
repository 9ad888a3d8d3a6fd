package solvitor.client;

import com.mojang.blaze3d.systems.RenderSystem;

import solvitor.page.Layer;
import solvitor.page.LineStyle;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PagePaint;
import solvitor.page.PlacedImage;
import solvitor.page.Tile;

import java.util.List;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * How a page is put on a screen: the open page and the mirrored forme view.
 */
public final class PageRenderer {
    private PageRenderer() {}

    /** Vanilla's uniform font. */
    public static final ResourceLocation UNIFORM = ResourceLocation.withDefaultNamespace("uniform");

    /** A whole sheet at the origin: cut sheets draw themselves, others get paper and page. */
    public static void drawSheetGui(GuiGraphics g, Font font, PageData page) {
        // Cut sheets get no paper or page from here.
        if (page.isCut()) { CutSheets.drawGui(g, page); return; }
        drawPaper(g, 0, 0);
        drawPage(g, font, page, 0, 0);
    }

    /** Paper with a cast shadow. x,y = top-left corner. */
    public static void drawPaper(GuiGraphics g, int x, int y) {
        // The sheet is 170×214 GUI px, and its shadow is offset 2 px down and right.
        g.fill(x + 2, y + 2, x + Page.WIDTH + 2, y + Page.HEIGHT + 2, 0x40000000);
        g.fill(x, y, x + Page.WIDTH, y + Page.HEIGHT, Page.PAPER_COLOR);
    }

    /** The line style bits → a Minecraft text style. */
    public static Style mcStyle(int lineStyle) {
        Style s = Style.EMPTY
                .withBold(LineStyle.bold(lineStyle))
                .withItalic(LineStyle.italic(lineStyle))
                .withUnderlined(LineStyle.underline(lineStyle));
        // Face 1 selects the uniform font; any other face keeps the default.
        return LineStyle.face(lineStyle) == LineStyle.FACE_UNIFORM ? s.withFont(UNIFORM) : s;
    }

    /** Receives each printable glyph of a laid-out page. */
    public interface GlyphSink {
        /** the styled component, its top-left pixel, the x/y scale to squeeze into a cell. */
        void glyph(Component letter, float gx, float gy, float sx, float sy);
    }

    /**
     * Lays a page out one cell at a time and hands every visible glyph, with
     * its position and scale in GUI pixels, to the sink.
     */
    public static void layout(Font font, int rows,
                              IntFunction<String> line, IntUnaryOperator style,
                              List<PlacedImage> images, GlyphSink sink) {
        // With no marks, every row gets an empty mark string.
        layout(font, rows, line, style, r -> "", images, sink);
    }

    public static void layout(Font font, int rows,
                              IntFunction<String> line, IntUnaryOperator style,
                              IntFunction<String> marks,
                              List<PlacedImage> images, GlyphSink sink) {
        // Rows past the end read style 0, so owners() can look beyond the last line.
        IntUnaryOperator st = r -> r < rows ? style.applyAsInt(r) : 0;
        int[] owner = LineStyle.owners(st);
        // At most 22 rows are drawn, whatever rows says.
        for (int r = 0; r < Math.min(rows, Page.ROWS); r++) {
            // A row drawn by the big line above is skipped entirely, including its own text.
            if (owner[r] != r) continue; // continuation rows of the big line above
            int s = st.applyAsInt(r);
            int size = LineStyle.sizeAt(r, s);
            String l = line.apply(r);
            int len = l.length();
            while (len > 0 && l.charAt(len - 1) == ' ') len--; // ignore trailing spaces
            // The start column depends on the trimmed length, so trailing spaces never shift
            // alignment.
            int start = LineStyle.startCol(s, r, len);
            String mk = marks.apply(r);
            for (int i = 0; i < len; i++) {
                char ch = l.charAt(i);
                // Each letter takes size cells. With start 3 and size 2, letters land on cells 3,
                // 5, 7 and so on.
                int cell = start + i * size;
                // The line is cut at the first letter that would cross column 22; the rest is
                // dropped.
                if (cell + size > Page.COLS) break;
                // Spaces and letters under a picture still use up their cells.
                if (ch == ' ' || covered(images, cell, r)) continue;
                Component letter = Component.literal(String.valueOf(ch))
                        .withStyle(mcStyle(LineStyle.letterStyle(s,
                                LineStyle.markAt(mk, i))));
                // Glyphs wider than 6 px are squeezed to fit a 7 px cell;
                // narrower ones are centred in it.
                int ink = font.width(letter) - 1;
                // For example, ink 8 gives sx 0.75. gx uses integer division, so ink 4 gives gx 1.
                float sx = ink > 6 ? 6f / ink : 1f;
                float gx = ink >= 6 ? 0 : (Page.CELL_W - ink) / 2;
                // Cells are 7 px wide and rows 9 px high, after an 8 px margin. The centring
                // offset grows with size.
                sink.glyph(letter, Page.MARGIN + cell * Page.CELL_W + gx * size,
                        Page.MARGIN + r * Page.LINE_H, sx * size, size);
            }
        }
    }

    /** Draws a whole page (its base layer and every layer) in GUI scale. */
    public static void drawPage(GuiGraphics g, Font font, PageData page, int x, int y) {
        drawTile(g, font, page.tile(), page.ink(), x, y, false);
        // Order matters: tile, base text and base pictures first, then each layer, then paint and
        // handwork on top.
        drawText(g, font, page.lines().size(), page::line, page::style, page::marks, page.ink(), x, y, page.images());
        drawImages(g, page.images(), page.ink(), x, y);
        for (Layer layer : page.layers()) {
            PageData run = layer.asPage();
            drawText(g, font, run.lines().size(), run::line, run::style, run::marks, run.ink(), x, y, run.images());
            drawImages(g, run.images(), run.ink(), x, y);
        }
        drawPaint(g, page, x, y);
        HandworkRenderer.drawGui(g, page.stamps(), page.strokes(), x, y);
    }

    /** The page's paint layer, clipped and alpha-blended to the page. */
    public static void drawPaint(GuiGraphics g, PageData page, int x, int y) {
        if (page.paint().isEmpty()) return;
        ResourceLocation tex = PaintTextures.get(page.paint());
        // The 43×54 paint texture is drawn at scale 4 (172×216), which is slightly larger than the
        // sheet, so it is clipped to the page.
        int w = PagePaint.COLS, h = PagePaint.ROWS, c = PagePaint.CELL;
        HandworkRenderer.clipToPage(g, x, y, () -> {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.blit(tex, x, y, w * c, h * c, 0.0F, 0.0F, w, h, w, h);
            // Flushing before disabling blend makes the queued blit draw with blending on.
            g.flush();
            RenderSystem.disableBlend();
        });
    }

    public static void drawText(GuiGraphics g, Font font, List<String> lines, int ink, int x, int y) {
        drawText(g, font, lines.size(), lines::get, r -> 0, ink, x, y, List.of());
    }

    public static void drawText(GuiGraphics g, Font font,
                                 int rows, IntFunction<String> line,
                                 int ink, int x, int y, List<PlacedImage> images) {
        drawText(g, font, rows, line, r -> 0, ink, x, y, images);
    }

    public static void drawText(GuiGraphics g, Font font,
                                 int rows, IntFunction<String> line, IntUnaryOperator style,
                                 int ink, int x, int y, List<PlacedImage> images) {
        drawText(g, font, rows, line, style, r -> "", ink, x, y, images);
    }

    /** Only the text, one component per cell. */
    public static void drawText(GuiGraphics g, Font font,
                                 int rows, IntFunction<String> line, IntUnaryOperator style,
                                 IntFunction<String> marks,
                                 int ink, int x, int y, List<PlacedImage> images) {
        // ink is RGB only, so full alpha is forced here.
        int color = 0xFF000000 | ink;
        layout(font, rows, line, style, marks, images, (letter, gx, gy, sx, sy) -> {
            g.pose().pushPose();
            g.pose().translate(x + gx, y + gy, 0);
            g.pose().scale(sx, sy, 1);
            g.drawString(font, letter, 0, 0, color, false);
            g.pose().popPose();
        });
    }

    /** One image tile: untinted when in colour, tinted by the page ink otherwise. */
    public static void drawTile(GuiGraphics g, Font font, Tile tile, int ink, int x, int y, boolean forme) {
        if (!tile.present()) return;
        ClientImages.Entry e = ClientImages.get(tile.imageId());
        int side = Page.WIDTH;
        // The tile is a 170 px square, starting at the page's tile top.
        int top = y + Page.tileTop();
        if (e.state() == ClientImages.State.READY) {
            // Each tile shows one cell of the image grid. A 300 px image with 3 columns and x = 2
            // gives u0 200 and uw 100.
            float u0 = (float) (e.width() * tile.x()) / tile.cols();
            float v0 = (float) (e.height() * tile.y()) / tile.rows();
            int uw = e.width() / tile.cols(), vh = e.height() / tile.rows();
            // Flushing first keeps earlier queued geometry from taking this tint.
            g.flush();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (e.colour()) g.setColor(1, 1, 1, 1);
            else g.setColor((ink >> 16 & 0xFF) / 255f, (ink >> 8 & 0xFF) / 255f, (ink & 0xFF) / 255f, 1);
            g.blit(e.texture(), x, top, side, side, u0, v0, uw, vh, e.width(), e.height());
            // The colour is reset so later draws are not tinted.
            g.setColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
        } else {
            g.fill(x, top, x + side, top + side, 0x20000000);
        }
        // The label is left out of the forme view, where it would read mirrored.
        if (!forme)
            g.drawString(font, Component.translatable("screen.glaidens_typography.sheet.tile",
                    tile.number(), tile.cols() * tile.rows()), x + 4, top + side + 4, 0xFF8C877C, false);
    }

    /** Is this cell under a picture? */
    public static boolean covered(List<PlacedImage> images, int c, int r) {
        for (PlacedImage im : images) if (im.covers(c, r)) return true;
        return false;
    }

    /** Pictures alone (the text was already drawn one component per cell). */
    public static void drawImages(GuiGraphics g, List<PlacedImage> images, int ink, int x, int y) {
        if (images.isEmpty()) return;
        for (PlacedImage im : images) {
            // Pictures sit on the same 7×9 cell grid and 8 px margin as the text.
            int ix = x + Page.MARGIN + im.col() * Page.CELL_W;
            int iy = y + Page.MARGIN + im.row() * Page.LINE_H;
            int iw = im.w() * Page.CELL_W, ih = im.h() * Page.LINE_H;
            ClientImages.Entry e = ClientImages.get(im.id());
            // Any state other than READY gets a placeholder of the picture's full size.
            if (e.state() != ClientImages.State.READY) {
                // placeholder box: darker while pending, lighter otherwise
                g.fill(ix, iy, ix + iw, iy + ih,
                        e.state() == ClientImages.State.PENDING ? 0x20000000 : 0x10000000);
                continue;
            }
            g.flush();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (e.colour()) g.setColor(1, 1, 1, 1);
            else g.setColor((ink >> 16 & 0xFF) / 255f, (ink >> 8 & 0xFF) / 255f, (ink & 0xFF) / 255f, 1);
            g.blit(e.texture(), ix, iy, iw, ih, 0.0F, 0.0F, e.width(), e.height(), e.width(), e.height());
            g.setColor(1, 1, 1, 1);
            RenderSystem.disableBlend();
        }
    }

    /** The forme view: a metal plate with the page's type mirrored in the letters colour. */
    public static void drawForme(GuiGraphics g, Font font, PageData page,
                                  int x, int y, int metal, int letters) {
        g.fill(x + 2, y + 2, x + Page.WIDTH + 2, y + Page.HEIGHT + 2, 0x60000000);
        g.fill(x, y, x + Page.WIDTH, y + Page.HEIGHT, 0xFF3C3A36);
        // The metal leaves a 3 px dark rim.
        g.fill(x + 3, y + 3, x + Page.WIDTH - 3, y + Page.HEIGHT - 3, metal);

        g.flush();
        // The negative x scale reverses winding, so culling would drop the mirrored quads.
        RenderSystem.disableCull();
        g.pose().pushPose();
        // Translating to the right edge and then scaling x by -1 puts column 0 on the right.
        g.pose().translate(x + Page.WIDTH, y, 0);
        g.pose().scale(-1, 1, 1);
        // Alpha is stripped because the ink arguments are RGB; drawText forces full alpha itself.
        drawTile(g, font, page.tile(), letters & 0xFFFFFF, 0, 0, true);
        drawText(g, font, page.lines().size(), page::line, page::style, page::marks, letters & 0xFFFFFF,
                0, 0, page.images());
        drawImages(g, page.images(), letters & 0xFFFFFF, 0, 0);
        g.pose().popPose();
        // Flushing here draws the mirrored geometry while culling is still off.
        g.flush();
        RenderSystem.enableCull();
    }

}
