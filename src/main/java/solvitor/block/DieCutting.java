package solvitor.block;

import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.page.Layer;
import solvitor.page.LineStyle;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PagePaint;
import solvitor.page.PlacedImage;
import solvitor.page.SheetShape;
import solvitor.page.StampMark;
import solvitor.page.Stroke;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/**
 * The keep-region of a die-cut, sampled at twice the page's pixel resolution:
 * a page is 340 x 428 cells.
 */
public final class DieCutting {

    /** Die cuts: found on the table, applied in the press. */
    public static final int CONTOUR = 0, TEMPLATE = 1, GRID = 2;

    /** How far, in sub-pixels, a contour cut stands off the ink. */
    private static final int BORDER = 6;

    /** How much ink a picture's pixel needs to count as printed. */
    private static final float INKED = 0.12f;

    private DieCutting() {}

    /**
     * The components of the cut.
     *
     * @return the pieces, or null when the template is missing or not a cut sheet, or
     *     the result has no usable piece
     */
    @Nullable
    public static List<List<Integer>> cut(MinecraftServer server, PageData page, int mode,
            int cols, int rows, @Nullable PageData template) {
        // The sheet's own shape, which every mode below is clipped to or split from.
        boolean[] keep = SheetShape.mask(page);
        return switch (mode) {
            case TEMPLATE -> {
                // A template that is missing or not a cut sheet gives no result rather than an
                // uncut sheet.
                if (template == null || !template.isCut()) yield null;
                boolean[] die = SheetShape.mask(template);
                boolean[] m = new boolean[keep.length];
                // Keeps only what lies both on this sheet and inside the template's die.
                for (int i = 0; i < m.length; i++) m[i] = keep[i] && die[i];
                yield one(m);
            }

            // Counts below 1 are raised to 1; a count of 1 draws no line in that direction.
            case GRID -> grid(keep, Math.max(1, cols), Math.max(1, rows));

            default -> {
                boolean[] ink = printed(server, page);
                // Grow before filling holes: the grown outline joins nearby glyphs, so gaps that
                // it closes off become enclosed and get filled too.
                grow(ink, BORDER);
                fillHoles(ink);
                // A die is the sheet's shape and nothing off it
                for (int i = 0; i < ink.length; i++) ink[i] &= keep[i];
                // Clipping comes last, so neither the border nor a filled hole reaches past the
                // sheet's edge.
                yield SheetShape.pieces(ink);
            }
        };
    }

    /** A single piece, or null when it is too small or cannot be encoded. */
    @Nullable
    private static List<List<Integer>> one(boolean[] m) {
        // A piece under 64 sub-pixels is rejected.
        if (SheetShape.count(m) < SheetShape.MIN_CELLS) return null;
        List<Integer> enc = SheetShape.encode(m);
        return enc == null ? null : List.of(enc);
    }

    /** Splits the sheet into w x h pieces along evenly spaced lines across its bounds. */
    @Nullable
    private static List<List<Integer>> grid(boolean[] keep, int w, int h) {
        // Bounds are in pixels, the mask in sub-pixels
        float[] b = SheetShape.bounds(keep);
        int x0 = Math.round(b[0] * SheetShape.RES), y0 = Math.round(b[1] * SheetShape.RES);
        int x1 = Math.round(b[2] * SheetShape.RES), y1 = Math.round(b[3] * SheetShape.RES);

        boolean[] m = keep.clone();
        for (int c = 1; c < w; c++) {
            // Integer split, e.g. x0 = 20, x1 = 320, w = 3 gives lines at 120 and 220.
            int x = x0 + (x1 - x0) * c / w;
            if (x < 0 || x >= SheetShape.MW) continue;
            // A one-sub-pixel line across the whole height parts the pieces on either side.
            for (int y = 0; y < SheetShape.MH; y++) m[y * SheetShape.MW + x] = false;
        }
        for (int r = 1; r < h; r++) {
            int y = y0 + (y1 - y0) * r / h;
            if (y < 0 || y >= SheetShape.MH) continue;
            Arrays.fill(m, y * SheetShape.MW, y * SheetShape.MW + SheetShape.MW, false);
        }
        return SheetShape.pieces(m);
    }

    /** Everything the page printed: text, pictures, stamps, paint and strokes. */
    private static boolean[] printed(MinecraftServer server, PageData page) {
        // 340 x 428 sub-pixels.
        boolean[] m = new boolean[145520];
        if (page.tile().present()) {
            // A tiled page counts as printed all over
            boolean[] w = SheetShape.whole(true);
            System.arraycopy(w, 0, m, 0, m.length);
            return m;
        }
        text(m, page);
        images(server, m, page.images());
        // Layers add their text and pictures only; stamps, paint and strokes come from the page
        // alone.
        for (Layer l : page.layers()) {
            PageData run = l.asPage();
            text(m, run);
            images(server, m, run.images());
        }
        for (StampMark s : page.stamps()) stamp(server, m, s);
        if (!page.paint().isEmpty()) {
            int[] paint = PagePaint.decode(page.paint());
            // The grid is 43 x 54 cells of 4 pixels, so 172 x 216 pixels; fill() clips what
            // overshoots the page.
            for (int r = 0; r < PagePaint.ROWS; r++)
                for (int c = 0; c < PagePaint.COLS; c++)
                    if (PagePaint.painted(paint, c, r)) fill(m, c * PagePaint.CELL, r * PagePaint.CELL, PagePaint.CELL, PagePaint.CELL);
        }
        for (Stroke k : page.strokes()) {
            List<Integer> pts = k.points();
            // A stroke with fewer than two points draws nothing. Points are in pixels, and line()
            // works in sub-pixels.
            for (int i = 0; i + 1 < pts.size(); i++)
                line(m, Stroke.x(pts.get(i)) * SheetShape.RES, Stroke.y(pts.get(i)) * SheetShape.RES,
                        Stroke.x(pts.get(i + 1)) * SheetShape.RES, Stroke.y(pts.get(i + 1)) * SheetShape.RES);
        }
        return m;
    }

    /** Every glyph block actually inked - not the space left between lines. */
    private static void text(boolean[] m, PageData page) {
        int[] owner = LineStyle.owners(page::style);
        for (int row = 0; row < Page.ROWS; row++) {
            // Only a row that is its own owner is drawn; rows owned by another row are skipped.
            if (owner[row] != row) continue;
            // Trailing spaces add no ink, and a blank line is skipped.
            String line = page.line(row).stripTrailing();
            if (line.isEmpty()) continue;
            int style = page.style(row);
            int size = LineStyle.sizeAt(row, style);
            int start = LineStyle.startCol(style, row, line.length());
            for (int i = 0; i < line.length(); i++) {
                if (line.charAt(i) == ' ') continue;
                // A glyph of size n spans n columns, so characters step by size.
                int col = start + i * size;
                if (page.covered(col, row)) continue;
                // Cells are 7 x 9 pixels after an 8-pixel margin, inset one pixel top and bottom.
                // For example, row 2 at size 1 inks pixels 27 to 33 down.
                fill(m, Page.MARGIN + col * Page.CELL_W,
                        Page.MARGIN + row * Page.LINE_H + 1,
                        size * Page.CELL_W, size * Page.LINE_H - 2);
            }
        }
    }

    /**
     * A picture's ink, not its rectangle: white paper is not printed. A picture that
     * cannot be found counts as printed all over its rectangle.
     */
    private static void images(MinecraftServer server, boolean[] m, List<PlacedImage> images) {
        for (PlacedImage im : images) {
            int px = Page.MARGIN + im.col() * Page.CELL_W, py = Page.MARGIN + im.row() * Page.LINE_H;
            int pw = im.w() * Page.CELL_W, ph = im.h() * Page.LINE_H;
            StoredImage img = ImageStore.get(server, im.id());
            // A picture that cannot be found inks its whole rectangle.
            if (img == null) { fill(m, px, py, pw, ph); continue; }

            for (int cy = py * SheetShape.RES; cy < (py + ph) * SheetShape.RES; cy++)
                for (int cx = px * SheetShape.RES; cx < (px + pw) * SheetShape.RES; cx++) {
                    if (cx < 0 || cy < 0 || cx >= SheetShape.MW || cy >= SheetShape.MH) continue;
                    // Scale from sub-pixels to the picture's own pixels
                    int ix = (cx - px * SheetShape.RES) * img.width() / (pw * SheetShape.RES);
                    int iy = (cy - py * SheetShape.RES) * img.height() / (ph * SheetShape.RES);
                    if (inked(img, ix, iy)) m[cy * SheetShape.MW + cx] = true;
                }
        }
    }

    /** Ink is whatever the picture's kind means, not "not white" */
    private static boolean inked(StoredImage img, int x, int y) {
        if (img.isColour()) {
            float strongest = 0;
            // The strongest of the four channels decides, not their sum.
            for (int c = 0; c < 4; c++) strongest = Math.max(strongest, img.channel(x, y, c));
            return strongest > INKED;
        }
        // Grey counts as ink when darker than 0.88.
        if (img.isGrey()) return img.grey(x, y) < 1f - INKED;
        return img.ink(x, y);
    }

    private static void stamp(MinecraftServer server, boolean[] m, StampMark s) {
        StoredImage img = ImageStore.get(server, s.imageId());
        // A stamp covers 46 x 46 pixels around its centre.
        float size = StampMark.SIZE;
        float cx = s.centerX(), cy = s.centerY();
        // Negated, so each sub-pixel is turned back into the stamp's unrotated frame.
        double a = -Math.toRadians(s.rotation());
        double co = Math.cos(a), si = Math.sin(a);
        double half = size / 2;
        // ceil(23 * 1.5 * 2) = 69 sub-pixels, more than the rotated square's half-diagonal of
        // about 65.
        int r = (int) Math.ceil(half * 1.5 * SheetShape.RES);
        for (int y = (int) (cy * SheetShape.RES) - r; y <= (int) (cy * SheetShape.RES) + r; y++)
            for (int x = (int) (cx * SheetShape.RES) - r; x <= (int) (cx * SheetShape.RES) + r; x++) {
                if (x < 0 || y < 0 || x >= SheetShape.MW || y >= SheetShape.MH) continue;
                double dx = x / (double) SheetShape.RES - cx, dy = y / (double) SheetShape.RES - cy;
                double u = dx * co - dy * si, v = dx * si + dy * co;
                if (Math.abs(u) >= half || Math.abs(v) >= half) continue;
                // A stamp whose picture cannot be found inks its whole square.
                if (img == null) { m[y * SheetShape.MW + x] = true; continue; }
                // u + half runs 0 to 46, mapped onto the picture's width.
                int ix = (int) ((u + half) / size * img.width());
                int iy = (int) ((v + half) / size * img.height());
                if (ix >= 0 && iy >= 0 && ix < img.width() && iy < img.height() && img.ink(ix, iy))
                    m[y * SheetShape.MW + x] = true;
            }
    }

    private static void fill(boolean[] m, int x, int y, int w, int h) {
        // x, y, w and h are in pixels, doubled here; anything off the mask is clipped.
        for (int cy = y * SheetShape.RES; cy < (y + h) * SheetShape.RES; cy++) {
            if (cy < 0 || cy >= SheetShape.MH) continue;
            for (int cx = x * SheetShape.RES; cx < (x + w) * SheetShape.RES; cx++)
                if (cx >= 0 && cx < SheetShape.MW) m[cy * SheetShape.MW + cx] = true;
        }
    }

    /** A stroke's track, three sub-pixels wide */
    private static void line(boolean[] m, float x0, float y0, float x1, float y1) {
        // One step more than the longest span keeps samples at most one sub-pixel apart. A
        // zero-length segment still inks a 3 x 3 dot.
        int steps = (int) Math.ceil(Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0))) + 1;
        for (int i = 0; i <= steps; i++) {
            int x = Math.round(x0 + (x1 - x0) * i / steps);
            int y = Math.round(y0 + (y1 - y0) * i / steps);
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int px = x + dx, py = y + dy;
                    if (px >= 0 && py >= 0 && px < SheetShape.MW && py < SheetShape.MH)
                        m[py * SheetShape.MW + px] = true;
                }
        }
    }

    /** Dilates n times, alternating 8- and 4-neighbour steps so the outline rounds off */
    private static void grow(boolean[] m, int n) {
        for (int k = 0; k < n; k++) {
            // With 6 passes, 3 are 8-neighbour and 3 are 4-neighbour, giving an octagon rather
            // than a square or a diamond.
            boolean diag = k % 2 == 0;
            // Reading a copy grows each pass by exactly one step, without spreading along the row.
            boolean[] src = m.clone();
            for (int y = 0; y < SheetShape.MH; y++)
                for (int x = 0; x < SheetShape.MW; x++) {
                    if (src[y * SheetShape.MW + x]) continue;
                    boolean on = (x > 0 && src[y * SheetShape.MW + x - 1])
                            || (x + 1 < SheetShape.MW && src[y * SheetShape.MW + x + 1])
                            || (y > 0 && src[(y - 1) * SheetShape.MW + x])
                            || (y + 1 < SheetShape.MH && src[(y + 1) * SheetShape.MW + x]);
                    if (!on && diag)
                        on = (x > 0 && y > 0 && src[(y - 1) * SheetShape.MW + x - 1])
                                || (x + 1 < SheetShape.MW && y > 0 && src[(y - 1) * SheetShape.MW + x + 1])
                                || (x > 0 && y + 1 < SheetShape.MH && src[(y + 1) * SheetShape.MW + x - 1])
                                || (x + 1 < SheetShape.MW && y + 1 < SheetShape.MH && src[(y + 1) * SheetShape.MW + x + 1]);
                    if (on) m[y * SheetShape.MW + x] = true;
                }
        }
    }

    /**
     * Fills every region that cannot be reached from the sheet's edge, such as the
     * counter of an "O".
     */
    private static void fillHoles(boolean[] m) {
        boolean[] outside = new boolean[m.length];
        // Each cell is marked before it is pushed, so it is pushed at most once and m.length slots
        // suffice.
        int[] stack = new int[m.length];
        int sp = 0;
        // The flood is seeded from every uninked cell on the four edges.
        for (int x = 0; x < SheetShape.MW; x++)
            for (int y : new int[]{0, 427}) {
                int c = y * SheetShape.MW + x;
                if (!m[c] && !outside[c]) { outside[c] = true; stack[sp++] = c; }
            }
        for (int y = 0; y < SheetShape.MH; y++)
            for (int x : new int[]{0, 339}) {
                int c = y * SheetShape.MW + x;
                if (!m[c] && !outside[c]) { outside[c] = true; stack[sp++] = c; }
            }
        while (sp > 0) {
            int c = stack[--sp], x = c % SheetShape.MW, y = c / SheetShape.MW;
            // Only 4-neighbour steps, so ink touching only at corners still closes a region off.
            int[] next = {x > 0 ? c - 1 : -1, x + 1 < SheetShape.MW ? c + 1 : -1, y > 0 ? c - SheetShape.MW : -1, y + 1 < SheetShape.MH ? c + SheetShape.MW : -1};
            for (int n : next) if (n >= 0 && !m[n] && !outside[n]) { outside[n] = true; stack[sp++] = n; }
        }
        // Everything unreached, ink included, ends up inked.
        for (int i = 0; i < m.length; i++) if (!outside[i]) m[i] = true;
    }
}
