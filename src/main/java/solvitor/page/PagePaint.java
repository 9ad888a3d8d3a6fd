package solvitor.page;

import solvitor.graffiti.Splats;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour grid of a page: {@link #ROWS} × {@link #COLS} cells of
 * {@link #CELL} pixels, one packed argb per cell, stored as run-length pairs
 * (run, colour).
 */
public final class PagePaint {

    /** Pixels per grid cell — 43 × 54 cells over the whole sheet. */
    public static final int CELL = 4;
    /**
     * 43 × 4 = 172 pixels across and 54 × 4 = 216 down, for 2322 cells.
     */
    public static final int COLS = 43;
    public static final int ROWS = 54;

    private static final int SIZE = COLS * ROWS;

    private PagePaint() {
    }

    /** Run-length → one packed argb per cell — alpha at {@code 0} is no colour. */
    public static int[] decode(List<Integer> paint) {
        // An empty list gives an all-zero grid. A trailing odd entry is ignored, a negative run
        // counts as 0, and cells no run reaches stay 0.
        int[] px = new int[SIZE];
        if (paint.isEmpty()) return px;
        int at = 0;
        for (int i = 0; i + 1 < paint.size() && at < SIZE; i += 2) {
            int run = Math.max(0, paint.get(i));
            int c = paint.get(i + 1);
            for (int k = 0; k < run && at < SIZE; k++) px[at++] = c;
        }
        return px;
    }

    /** One packed argb per cell → run-length; empty when no cell has colour. */
    public static List<Integer> encode(int[] px) {
        // A grid filled with 0xFF112233 encodes as [2322, 0xFF112233]. A grid in which every alpha
        // is 0 stores nothing.
        List<Integer> out = new ArrayList<>();
        boolean any = false;
        for (int i = 0, j; i < px.length; i = j) {
            int c = px[i];
            for (j = i; j < px.length && px[j] == c; j++) {
            }
            out.add(j - i);
            out.add(c);
            if ((c >>> 24) != 0) any = true;
        }
        return any ? List.copyOf(out) : List.of();
    }

    public static List<Integer> sanitize(List<Integer> paint) {
        if (paint.isEmpty()) return List.of();
        // Bad input is rejected whole rather than repaired. The sum is a long so that huge runs
        // cannot wrap around to 2322.
        if (paint.size() % 2 != 0 || paint.size() > ROWS * COLS * 2) return List.of();
        long total = 0;
        for (int i = 0; i < paint.size(); i += 2) {
            if (paint.get(i) <= 0) return List.of(); // a run of nothing is not a run
            total += paint.get(i);
        }
        // Runs must cover the sheet exactly.
        return total == SIZE ? List.copyOf(paint) : List.of();
    }

    /** Is the cell at {@code (col, row)} laid with any colour? */
    public static boolean painted(int[] px, int col, int row) {
        // Cells off the grid count as unpainted.
        return col >= 0 && row >= 0 && col < COLS && row < ROWS && (px[row * COLS + col] >>> 24) != 0;
    }

    /**
     * Drops one splat over the grid: every cell whose centre lands on a set pixel
     * of the 16² splat is painted opaque with {@code rgb}. {@code cx/cy} are page
     * pixels; {@code side} is the splat's size on the page.
     */
    public static void splat(int[] px, int k, int turn, boolean flip, double cx, double cy, double side, int rgb) {
        // The alpha is forced to opaque so that painted() sees the cell.
        int paint = 0xFF000000 | (rgb & 0xFFFFFF);
        int c0 = Math.max(0, (int) Math.floor((cx - side) / CELL));
        int c1 = Math.min(COLS - 1, (int) Math.floor((cx + side) / CELL));
        int r0 = Math.max(0, (int) Math.floor((cy - side) / CELL));
        int r1 = Math.min(ROWS - 1, (int) Math.floor((cy + side) / CELL));
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                // Sample the splat where this cell's centre lands on it.
                double du = (c + 0.5) * CELL - cx;
                double dv = (r + 0.5) * CELL - cy;
                // This maps an offset in [-side/2, side/2) to 0..15; a centre hit (du = 0) gives
                // 8. Cells in the ±side box that fall outside this range are skipped.
                int x = (int) Math.floor((du / side + 0.5) * 16);
                int y = (int) Math.floor((dv / side + 0.5) * 16);
                if (x < 0 || y < 0 || x >= 16 || y >= 16) continue;
                // Apply the flip and quarter turns to the sample point.
                if (flip) x = 15 - x;
                for (int t = 0; t < turn; t++) {
                    int nx = 15 - y;
                    y = x;
                    x = nx;
                }
                if (Splats.at(k, x, y)) px[r * COLS + c] = paint;
            }
        }
    }
}
