/*
 * Builds the five splat masks once, when the class loads, and answers lookups into them. A mask
 * marks each cell whose centre lies within a radius that varies with the angle around (8, 8). That
 * radius is a base of 5.3 plus four sine waves, whose amplitudes and phases come from a Random
 * with a fixed seed per shape.
 */
package solvitor.graffiti;

import java.util.Random;

/**
 * The five splat shapes of the spray, as 16 × 16 masks around the centre (8, 8). Each is a blob
 * with a ragged edge that stays solid within 2.5 cells (0.6 of the spray radius) of the centre, so
 * splats laid 0.7 r apart overlap with no holes. Plain data, the same on both sides.
 */
public final class Splats {
    /** Lobes of the edge waves; mixed counts keep the edge from looking regular. */
    private static final int[] LOBES = {3, 5, 7, 11};

    /** Index y * 16 + x per shape. */
    private static final boolean[][] MASKS = new boolean[5][256];

    static {
        for (int k = 0; k < 5; k++) {
            // A fixed seed per shape keeps every shape the same on every run.
            Random rnd = new Random(31L * k + 7);
            double[] amp = new double[LOBES.length];
            double[] phase = new double[LOBES.length];
            for (int h = 0; h < LOBES.length; h++) {
                // Each amplitude falls in [0.25, 0.70), so the four waves together can take at
                // most 2.8 from 5.3, leaving at least 2.5.
                amp[h] = 0.25 + rnd.nextDouble() * 0.45;
                phase[h] = rnd.nextDouble() * Math.PI * 2;
            }
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    // Cell centres sit at half-integers: cells 7 and 8 both lie 0.5 from the
                    // centre, on opposite sides.
                    double dx = x + 0.5 - 8, dy = y + 0.5 - 8;
                    double a = Math.atan2(dy, dx);
                    // The edge swings about 5.3 cells; the waves take at most 2.8 from it.
                    double edge = 5.3;
                    for (int h = 0; h < LOBES.length; h++) edge += amp[h] * Math.sin(LOBES[h] * a + phase[h]);
                    // Comparing squares avoids a square root. The edge is never below 2.5, so
                    // squaring it keeps the order.
                    MASKS[k][y * 16 + x] = dx * dx + dy * dy < edge * edge;
                }
            }
        }
    }

    private Splats() {
    }

    /** Whether splat {@code k} (0-4) covers cell {@code x, y} (0-15) of its mask. */
    public static boolean at(int k, int x, int y) {
        // Callers keep to the ranges: x = 16 with y = 0 reads cell (0, 1), and k outside 0-4
        // throws.
        return MASKS[k][y * 16 + x];
    }
}
