package solvitor.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sheet's true outline, as a raster: a 0/1 mask at half a sheet-pixel,
 * run-length encoded into an int list behind a -2 magic head. The boundary
 * transitions can be turned into line segments for drawing the outline.
 */
public final class SheetShape {
    private SheetShape() {}

    /**
     * Mask cells are half a sheet pixel, so the 170x214 sheet becomes a 340x428 grid of 145520
     * cells.
     */
    public static final int RES = 2;
    public static final int MW = Page.WIDTH * RES, MH = Page.HEIGHT * RES;
    /** Max encoded ints. */
    public static final int MAX_POINTS = 8000;
    /**
     * Every encoded shape starts with this value so decode can reject lists that are not
     * run-length shapes.
     */
    public static final int MAGIC = -2;

    /** Components smaller than this many cells are dropped. */
    public static final int MIN_CELLS = 64;
    /** Endpoints this many sheet pixels apart still count as one closed ring. */
    public static final double CLOSE = 5;
    /** At most this many pieces are kept from a cut. */
    public static final int MAX_PIECES = 9;

    /** Full-sheet mask; a tiled sheet only fills its tile's band. */
    public static boolean[] whole(boolean tile) {
        boolean[] m = new boolean[MW * MH];
        // The band starts at the tile top and is 170 sheet px tall; rows outside 0..MH are clamped
        // away by the loop bounds.
        int y0 = tile ? Page.tileTop() * RES : 0;
        int y1 = tile ? (Page.tileTop() + Page.WIDTH) * RES : MH;
        for (int y = Math.max(0, y0); y < Math.min(MH, y1); y++)
            Arrays.fill(m, y * MW, y * MW + MW, true);
        return m;
    }

    /** The interior mask; a shape-less sheet degrades to its own rectangle. */
    public static boolean[] mask(PageData page) {
        // An empty list, and also a list that fails to decode, both fall back to the plain sheet
        // or tile band.
        boolean[] m = page.shape().isEmpty() ? null : decode(page.shape());
        return m != null ? m : whole(page.tile().present());
    }

    /** Run-length encode (null if it cannot ride the wire). */
    public static List<Integer> encode(boolean[] m) {
        // Runs alternate starting with false, so a mask that begins set gets a leading zero run.
        // For example, [T,T,F] encodes as [-2, 0, 2, 1].
        List<Integer> out = new ArrayList<>();
        out.add(MAGIC);
        boolean cur = false;
        int run = 0;
        for (boolean b : m) {
            if (b == cur) {
                run++;
            } else {
                out.add(run);
                cur = b;
                run = 1;
            }
            // The size is checked inside the loop so a very fragmented mask gives up early. The
            // limit counts the magic head too.
            if (out.size() > MAX_POINTS) return null;
        }
        out.add(run);
        return out.size() > MAX_POINTS ? null : List.copyOf(out);
    }

    /** Defensive decode: checks the magic and run totals, null if malformed. */
    public static boolean[] decode(List<Integer> shape) {
        if (shape.size() < 2 || shape.get(0) != MAGIC) return null;
        boolean[] m = new boolean[MW * MH];
        int at = 0;
        boolean cur = false;
        for (int i = 1; i < shape.size(); i++) {
            int run = shape.get(i);
            // Comparing against the remaining space rather than computing at + run keeps a huge
            // run from overflowing int. Zero runs are allowed.
            if (run < 0 || run > m.length - at) return null;
            if (cur) Arrays.fill(m, at, at + run, true);
            at += run;
            cur = !cur;
        }
        // Runs must cover exactly MW*MH cells; short payloads are rejected.
        return at == m.length ? m : null;
    }

    /** Sanitize: trust only a payload that decodes cleanly. */
    public static List<Integer> sanitize(List<Integer> shape) {
        // The empty list is the "no shape" value that mask() turns into the full sheet.
        if (shape.isEmpty() || shape.size() > MAX_POINTS || decode(shape) == null)
            return List.of();
        return List.copyOf(shape);
    }

    /** Bounding box, SHEET-px [u0,v0,u1,v1]. */
    public static float[] bounds(boolean[] m) {
        int x0 = MW, y0 = MH, x1 = -1, y1 = -1;
        for (int y = 0; y < MH; y++)
            for (int x = 0; x < MW; x++)
                if (m[y * MW + x]) {
                    if (x < x0) x0 = x;
                    if (x > x1) x1 = x;
                    if (y < y0) y0 = y;
                    if (y > y1) y1 = y;
                }
        // An empty mask reports the full sheet rectangle, not a zero box.
        if (x1 < 0) return new float[] {0, 0, Page.WIDTH, Page.HEIGHT};
        // The +1 makes the box cover the last set cell. Cells 10..19 give 5..10 sheet px.
        return new float[] {x0 / (float) RES, y0 / (float) RES,
                (x1 + 1) / (float) RES, (y1 + 1) / (float) RES};
    }

    public static int count(boolean[] m) {
        int n = 0;
        for (boolean b : m)
            if (b) n++;
        return n;
    }

    /**
     * Cut a path (packed stroke points) across the outline. Returns the COMPLETE
     * replacement shapes (>=2) or null when the knife comes up empty. Closed
     * paths are kerfs (cut out); open paths are divisions (cleave).
     */
    public static List<List<Integer>> cut(boolean[] mask, List<Integer> path) {
        List<double[]> p = new ArrayList<>();
        for (int v : path) {
            double[] pt = {Stroke.x(v), Stroke.y(v)};
            // Points 0.25 px or less apart (one quarter-pixel step) are dropped, so consecutive
            // kept points never coincide and extend() never divides by zero.
            if (p.isEmpty() || Math.hypot(pt[0] - p.get(p.size() - 1)[0],
                    pt[1] - p.get(p.size() - 1)[1]) > 0.25)
                p.add(pt);
        }
        if (p.size() < 2) return null;
        double[] first = p.get(0), last = p.get(p.size() - 1);
        // A path needs at least 4 raw points and ends within CLOSE px to count as a ring; the ring
        // is closed by repeating its first point.
        if (path.size() >= 4
                && Math.hypot(first[0] - last[0], first[1] - last[1]) <= CLOSE) {
            p.add(first);
        } else {
            // An open knife is extended past both ends, carrying the kerf OUT of the sheet.
            p.add(0, extend(p.get(1), p.get(0)));
            p.add(extend(p.get(p.size() - 2), p.get(p.size() - 1)));
        }
        // The kerf is cut into a copy, so the caller's mask is left as it was.
        boolean[] m = mask.clone();
        for (int i = 0; i + 1 < p.size(); i++)
            kerf(m, p.get(i)[0] * RES, p.get(i)[1] * RES,
                    p.get(i + 1)[0] * RES, p.get(i + 1)[1] * RES);
        List<List<Integer>> out = pieces(m);
        // A cut that leaves one piece, or only dust, changes nothing and reports null.
        return out == null || out.size() < 2 ? null : out;
    }

    /** Connected components, biggest first; tiny shards are dust, not sheets. */
    public static List<List<Integer>> pieces(boolean[] m) {
        int[] label = new int[m.length];
        List<int[]> parts = new ArrayList<>();
        // Each cell is labelled when pushed, so it is pushed at most once and m.length slots
        // always suffice.
        int[] stack = new int[m.length];
        for (int start = 0; start < m.length; start++) {
            if (!m[start] || label[start] != 0) continue;
            // Ids start at 1 because 0 in label means unvisited.
            int id = parts.size() + 1, sp = 0, n = 0;
            stack[sp++] = start;
            label[start] = id;
            while (sp > 0) {
                int c = stack[--sp];
                n++;
                int x = c % MW, y = c / MW;
                // Only 4-neighbours join a component, so a one-cell diagonal Bresenham line still
                // separates the two sides.
                if (x > 0 && m[c - 1] && label[c - 1] == 0) {
                    label[c - 1] = id;
                    stack[sp++] = c - 1;
                }
                if (x + 1 < MW && m[c + 1] && label[c + 1] == 0) {
                    label[c + 1] = id;
                    stack[sp++] = c + 1;
                }
                if (y > 0 && m[c - MW] && label[c - MW] == 0) {
                    label[c - MW] = id;
                    stack[sp++] = c - MW;
                }
                if (y + 1 < MH && m[c + MW] && label[c + MW] == 0) {
                    label[c + MW] = id;
                    stack[sp++] = c + MW;
                }
            }
            parts.add(new int[] {id, n});
        }
        // Fewer than 64 cells (16 square sheet px) is dust.
        parts.removeIf(part -> part[1] < MIN_CELLS);
        if (parts.isEmpty()) return null;
        parts.sort((a, b) -> Integer.compare(b[1], a[1]));
        List<List<Integer>> out = new ArrayList<>();
        for (int[] q : parts) {
            if (out.size() >= MAX_PIECES) break;
            boolean[] piece = new boolean[m.length];
            for (int c = 0; c < m.length; c++) piece[c] = label[c] == q[0];
            List<Integer> enc = encode(piece);
            // If any kept piece is too fragmented to encode, the whole cut fails instead of
            // returning a partial set.
            if (enc == null) return null;
            out.add(enc);
        }
        return out;
    }

    /** Pushes a point far along a direction, well past every edge of the sheet. */
    private static double[] extend(double[] from, double[] to) {
        double dx = to[0] - from[0], dy = to[1] - from[1];
        double len = Math.hypot(dx, dy);
        // 2000 px is far beyond the 170x214 sheet in any direction.
        return new double[] {to[0] + dx / len * 2000.0, to[1] + dy / len * 2000.0};
    }

    /** Bresenham the segment out of the mask. */
    private static void kerf(boolean[] m, double x0, double y0, double x1, double y1) {
        // Clipping first keeps the 2000 px extensions from walking thousands of off-grid cells.
        double[] c = clip(x0, y0, x1, y1);
        if (c == null) return;
        // floor, not an int cast, so the -1 margin coordinates round down rather than toward zero.
        int ax = (int) Math.floor(c[0]), ay = (int) Math.floor(c[1]);
        int bx = (int) Math.floor(c[2]), by = (int) Math.floor(c[3]);
        int dx = Math.abs(bx - ax), dy = -Math.abs(by - ay);
        int sx = ax < bx ? 1 : -1, sy = ay < by ? 1 : -1, err = dx + dy;
        while (true) {
            // Clipped endpoints may sit in the one-cell margin, so each write is bounds-checked.
            if (ax >= 0 && ay >= 0 && ax < MW && ay < MH) m[ay * MW + ax] = false;
            if (ax == bx && ay == by) break;
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                ax += sx;
            }
            if (e2 <= dx) {
                err += dx;
                ay += sy;
            }
        }
    }

    /** Slab-clamp a segment to [-1..MW]x[-1..MH] around the mask grid (Liang-Barsky). */
    private static double[] clip(double x0, double y0, double x1, double y1) {
        double t0 = 0, t1 = 1, dx = x1 - x0, dy = y1 - y0;
        double[] p = {-dx, dx, -dy, dy};
        // A one-cell margin on every side lets a line lying on the border still clip to a
        // non-empty segment.
        double[] q = {x0 + 1, MW - x0, y0 + 1, MH - y0};
        for (int i = 0; i < 4; i++) {
            // If the segment is parallel to this slab and starts outside it, nothing of it is
            // inside.
            if (p[i] == 0) {
                if (q[i] < 0) return null;
            } else {
                double r = q[i] / p[i];
                if (p[i] < 0) t0 = Math.max(t0, r);
                else t1 = Math.min(t1, r);
                if (t0 > t1) return null;
            }
        }
        return new double[] {x0 + dx * t0, y0 + dy * t0, x0 + dx * t1, y0 + dy * t1};
    }

    /**
     * Edge segments, SHEET-px [u0,v0,u1,v1] each packed to 4 floats: the
     * boundary between a set cell and its surroundings becomes a line.
     */
    public static float[] edges(boolean[] m) {
        List<float[]> segs = new ArrayList<>();
        // y runs to MH inclusive, and cell() is false off-grid, so the outer border edges are
        // emitted too.
        for (int y = 0; y <= MH; y++) {
            int runStart = -1;
            for (int x = 0; x <= MW; x++) {
                // At x == MW edge is false, which flushes a run that reaches the right side.
                boolean edge = x < MW
                        && cell(m, x, y - 1) != cell(m, x, y);
                if (edge && runStart < 0) runStart = x;
                // Adjacent edge cells merge into one segment rather than one per cell.
                if (!edge && runStart >= 0) {
                    segs.add(new float[] {runStart / (float) RES, y / (float) RES,
                            x / (float) RES, y / (float) RES});
                    runStart = -1;
                }
            }
        }
        for (int x = 0; x <= MW; x++) {
            int runStart = -1;
            for (int y = 0; y <= MH; y++) {
                boolean edge = y < MH && cell(m, x - 1, y) != cell(m, x, y);
                if (edge && runStart < 0) runStart = y;
                if (!edge && runStart >= 0) {
                    segs.add(new float[] {x / (float) RES, runStart / (float) RES,
                            x / (float) RES, y / (float) RES});
                    runStart = -1;
                }
            }
        }
        float[] out = new float[segs.size() * 4];
        for (int i = 0; i < segs.size(); i++)
            System.arraycopy(segs.get(i), 0, out, i * 4, 4);
        return out;
    }

    private static boolean cell(boolean[] m, int x, int y) {
        return x >= 0 && y >= 0 && x < MW && y < MH && m[y * MW + x];
    }
}
