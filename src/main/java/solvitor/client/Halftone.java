package solvitor.client;

import solvitor.image.StoredImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Turns a stored picture into something a printed sheet can hold: fit a
 * working resolution, tone-correct, then screen - dots or grain. The printed
 * grid is twice the image's cells.
 */
public final class Halftone {

    /** Largest side of the image handed to tone correction. */
    public static final int WORKING_SIZE = 1024;
    /** Printed cells per image cell. */
    public static final int DISPLAY_SCALE = 2;
    /** Period of the halftone dot screen, in printed cells. */
    private static final float DOT_CELL = 4.5f;

    private Halftone() {
    }

    public enum Screen {
        DOTS, GRAIN;

        public byte format() {
            return this == DOTS ? StoredImage.FORMAT_GREY_DOTS : StoredImage.FORMAT_GREY_GRAIN;
        }
    }

    /** Shrinks to at most {@link #WORKING_SIZE}, keeping aspect. */
    public static BufferedImage shrinkForWork(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        // k never exceeds 1, so smaller images are not enlarged. For 2048x1536, k = 0.5 and the
        // result is 1024x768.
        float k = Math.min(1f, (float) WORKING_SIZE / Math.max(w, h));
        return scale(src, Math.max(1, Math.round(w * k)), Math.max(1, Math.round(h * k)));
    }

    /**
     * Aspect-fit {@code src} onto a {@code pw x ph} grey plane (1 = paper).
     * Transparent pixels count as paper.
     */
    public static float[] fitGrey(BufferedImage src, int pw, int ph) {
        // The smaller ratio fits the whole image, and the result is centred. A 200x100 source on a
        // 100x100 plane becomes 100x50 at offset (0,25).
        float fit = Math.min((float) pw / src.getWidth(), (float) ph / src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * fit));
        int h = Math.max(1, Math.round(src.getHeight() * fit));
        BufferedImage scaled = scale(src, w, h);

        float[] grey = new float[pw * ph];
        Arrays.fill(grey, 1f);
        int ox = (pw - w) / 2, oy = (ph - h) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = scaled.getRGB(x, y);
                float alpha = (argb >>> 24) / 255f;
                float lum = (0.299f * ((argb >> 16) & 0xFF) + 0.587f * ((argb >> 8) & 0xFF)
                        + 0.114f * (argb & 0xFF)) / 255f;
                // Composites over white, so alpha 0 gives paper (1).
                grey[(y + oy) * pw + x + ox] = lum * alpha + (1 - alpha);
            }
        }
        return grey;
    }

    /**
     * Tone correction. With {@code auto}, a half-strength histogram
     * equalization plus an unsharp mask; then a gamma, contrast and
     * brightness curve.
     */
    public static float[] adjust(float[] grey, int w, int h, boolean auto, float brightness, float contrast) {
        float[] v = grey.clone();
        if (auto) {
            int[] hist = new int[256];
            for (float x : v) hist[bin(x)]++;
            float[] cdf = new float[256];
            int acc = 0;
            for (int i = 0; i < 256; i++) {
                acc += hist[i];
                cdf[i] = (float) acc / v.length;
            }
            for (int i = 0; i < v.length; i++) {
                // Half-strength equalization: each value is averaged with its rank in the
                // cumulative histogram.
                v[i] = 0.5f * v[i] + 0.5f * cdf[bin(v[i])];
            }
            // Two 3x3 box passes give a 5x5 tent. Adding 0.9 of the difference from it sharpens
            // edges.
            float[] blur = boxBlur(boxBlur(v, w, h), w, h);
            for (int i = 0; i < v.length; i++) {
                v[i] = clamp01(v[i] + 0.9f * (v[i] - blur[i]));
            }
        }
        // The limit of ±0.95 keeps the slope finite. At 0.95, f = 1.95 / 0.05 = 39. At c=0.5, f=3.
        float c = Math.max(-0.95f, Math.min(0.95f, contrast));
        float f = (1 + c) / (1 - c);
        for (int i = 0; i < v.length; i++) {
            // A gamma of 0.8 lifts midtones: 0.5 becomes about 0.574.
            float x = (float) Math.pow(v[i], 0.8);
            // Brightness in [-1,1] shifts the curve by up to half the range.
            v[i] = clamp01((x - 0.5f) * f + 0.5f + brightness * 0.5f);
        }
        return v;
    }

    /**
     * Maps 0..1 onto 0..255; out-of-range values land in the end bins.
     */
    private static int bin(float x) {
        return Math.min(255, Math.max(0, (int) (x * 255)));
    }

    private static float[] boxBlur(float[] src, int w, int h) {
        float[] out = new float[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float s = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    // Edge pixels repeat the border value, so the averages stay over 9 samples.
                    int yy = Math.max(0, Math.min(h - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = Math.max(0, Math.min(w - 1, x + dx));
                        s += src[yy * w + xx];
                    }
                }
                out[y * w + x] = s / 9;
            }
        }
        return out;
    }

    /** Tone-corrected plane to grey8 bytes. */
    public static byte[] toBytes(float[] grey) {
        byte[] b = new byte[grey.length];
        for (int i = 0; i < b.length; i++) {
            // A value of 0.5 becomes 128, because Math.round(127.5) = 128.
            b[i] = (byte) Math.round(clamp01(grey[i]) * 255);
        }
        return b;
    }

    /**
     * The shared printing result: an ink bitmap, and for colour images full
     * RGBA.
     *
     * @param rgba non-null only for colour images, packed 0xAARRGGBB
     */
    public record Printed(int width, int height, boolean[] ink, int[] rgba) {

        public Printed(int width, int height, boolean[] ink) {
            this(width, height, ink, null);
        }
    }

    /**
     * Grey images are upsampled by {@link #DISPLAY_SCALE} and screened, mono
     * ink prints as-is, colour prints through angled CMYK screens.
     */
    public static Printed print(StoredImage img) {
        int w = img.width();
        int h = img.height();
        if (img.isColour()) {
            return printColour(img);
        }
        if (!img.isGrey()) {
            boolean[] ink = new boolean[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    ink[y * w + x] = img.ink(x, y);
                }
            }
            return new Printed(w, h, ink);
        }
        int dw = w * DISPLAY_SCALE, dh = h * DISPLAY_SCALE;
        float[] v = new float[dw * dh];
        for (int y = 0; y < dh; y++) {
            // Sample at the printed cell's centre in image space, so each image cell spans two
            // printed cells. With scale 2, printed x=1 maps to 0.25, which is 75% of cell 0 and
            // 25% of cell 1. At x=0 the value is -0.25, and the clamp holds it at 0.
            float sy = Math.max(0, Math.min(h - 1, (y + 0.5f) / DISPLAY_SCALE - 0.5f));
            int y0 = (int) sy, y1 = Math.min(h - 1, y0 + 1);
            float fy = sy - y0;
            for (int x = 0; x < dw; x++) {
                float sx = Math.max(0, Math.min(w - 1, (x + 0.5f) / DISPLAY_SCALE - 0.5f));
                int x0 = (int) sx, x1 = Math.min(w - 1, x0 + 1);
                float fx = sx - x0;
                float top = img.grey(x0, y0) * (1 - fx) + img.grey(x1, y0) * fx;
                float bot = img.grey(x0, y1) * (1 - fx) + img.grey(x1, y1) * fx;
                v[y * dw + x] = top * (1 - fy) + bot * fy;
            }
        }
        // Format 1 must stay equal to Screen.DOTS.format(); any other format screens as grain.
        return new Printed(dw, dh, screen(v, dw, dh, img.format() == StoredImage.FORMAT_GREY_DOTS ? Screen.DOTS : Screen.GRAIN));
    }

    /** Screens a grey plane (1 = paper) into an ink bitmap. */
    private static boolean[] screen(float[] v, int pw, int ph, Screen mode) {
        boolean[] ink = new boolean[pw * ph];
        if (mode == Screen.DOTS) {
            /*
             * A 45-degree dot screen: two crossed cosines give a spot level in
             * [0,1] per cell, and a pixel inks where its grey is below it.
             */
            float inv = (float) (1 / Math.sqrt(2));
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    // Rotates the grid 45 degrees by projecting onto the diagonals.
                    float u = (x + y) * inv / DOT_CELL, w = (x - y) * inv / DOT_CELL;
                    float fu = u - (float) Math.floor(u) - .5f;
                    float fw = w - (float) Math.floor(w) - .5f;
                    // Each cosine is in [-1,1], so spot is in [0,1]. It is 1 at a dot centre and 0
                    // where both phases are -0.5. Paper (1) never inks; black inks everywhere
                    // except those corners.
                    float spot = (float) (Math.cos(2 * Math.PI * fu) + Math.cos(2 * Math.PI * fw)) / 4 + .5f;
                    ink[y * pw + x] = v[y * pw + x] < spot;
                }
            }
        } else {
            /*
             * Floyd-Steinberg, thresholded at 0.5, diffusing the error over a
             * copy of the plane.
             */
            float[] e = v.clone();
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    int i = y * pw + x;
                    boolean on = e[i] < .5f;
                    ink[i] = on;
                    // Error against the chosen output: 0 for ink, 1 for paper. A value of 0.3 that
                    // inks passes +0.3 forward.
                    float err = e[i] - (on ? 0 : 1);
                    // The weights 7, 3, 5 and 1 over 16 sum to 1. Error that would fall off the
                    // right or bottom edge is dropped. The scan runs row-major, so error only ever
                    // moves to cells not yet visited.
                    if (x + 1 < pw) {
                        e[i + 1] += err * 7 / 16;
                    }
                    if (y + 1 < ph) {
                        if (x > 0) {
                            e[i + pw - 1] += err * 3 / 16;
                        }
                        e[i + pw] += err * 5 / 16;
                        if (x + 1 < pw) {
                            e[i + pw + 1] += err * 1 / 16;
                        }
                    }
                }
            }
        }
        return ink;
    }

    // --- colour -------------------------------------------------------------

    /**
     * Aspect-fit a colour image into a {@code pw x ph} plane:
     * {@code [0]=R}, {@code [1]=G}, {@code [2]=B} (1 = paper, with transparent
     * pixels counting as paper as in {@link #fitGrey}).
     */
    public static float[][] fitRgb(BufferedImage src, int pw, int ph) {
        float fit = Math.min((float) pw / src.getWidth(), (float) ph / src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * fit));
        int h = Math.max(1, Math.round(src.getHeight() * fit));
        BufferedImage scaled = scale(src, w, h);

        float[][] rgb = new float[3][pw * ph];
        for (float[] ch : rgb) {
            Arrays.fill(ch, 1f);
        }
        int ox = (pw - w) / 2, oy = (ph - h) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = scaled.getRGB(x, y);
                float a = (argb >>> 24) / 255f;
                int i = (y + oy) * pw + x + ox;
                rgb[0][i] = ((argb >> 16) & 0xFF) / 255f * a + (1 - a);
                rgb[1][i] = ((argb >> 8) & 0xFF) / 255f * a + (1 - a);
                rgb[2][i] = (argb & 0xFF) / 255f * a + (1 - a);
            }
        }
        return rgb;
    }

    /**
     * Tone-correct a colour plane through its luminance: the correction's
     * gain on luminance is applied to each channel, preserving hue.
     */
    public static float[][] adjustColour(float[][] rgb, int w, int h, boolean auto, float brightness, float contrast) {
        int n = rgb[0].length;
        float[] lum = new float[n];
        for (int i = 0; i < n; i++) {
            lum[i] = 0.299f * rgb[0][i] + 0.587f * rgb[1][i] + 0.114f * rgb[2][i];
        }
        float[] adj = adjust(lum, w, h, auto, brightness, contrast);
        float[][] out = new float[3][n];
        for (int i = 0; i < n; i++) {
            // The luminance gain is applied to every channel. With lum 0.4 adjusted to 0.6, k =
            // 1.5 and a red of 0.6 becomes 0.9. Below 1e-3 the gain is not used, and all three
            // channels take the adjusted grey.
            float k = lum[i] > 1e-3f ? adj[i] / lum[i] : 0f;
            for (int c = 0; c < 3; c++) {
                out[c][i] = lum[i] > 1e-3f ? clamp01(rgb[c][i] * k) : adj[i];
            }
        }
        return out;
    }

    /** The colour plane as per-pixel CMYK bytes. */
    public static byte[] toCmyk(float[][] rgb) {
        int n = rgb[0].length;
        // Four bytes per pixel, in C, M, Y, K order.
        byte[] out = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            float r = rgb[0][i], g = rgb[1][i], b = rgb[2][i];
            float k = 1 - Math.max(r, Math.max(g, b));
            float c = 0, m = 0, y = 0;
            // Near pure black, 1 - k is almost 0. In that case c, m and y stay 0 and k carries the
            // pixel. For r=1, g=0.5, b=0: k=0, c=0, m=0.5, y=1.
            if (k < 0.999f) {
                c = (1 - r - k) / (1 - k);
                m = (1 - g - k) / (1 - k);
                y = (1 - b - k) / (1 - k);
            }
            out[i * 4] = (byte) Math.round(clamp01(c) * 255);
            out[i * 4 + 1] = (byte) Math.round(clamp01(m) * 255);
            out[i * 4 + 2] = (byte) Math.round(clamp01(y) * 255);
            out[i * 4 + 3] = (byte) Math.round(clamp01(k) * 255);
        }
        return out;
    }

    /** Screen angles per plate (C, M, Y, K), in degrees. */
    private static final float[] ANGLES = {15, 75, 0, 45};
    /** Process primaries by plate (C, M, Y, K). */
    private static final float[][] PROCESS = {{0f, 0.68f, 0.94f}, {0.93f, 0.05f, 0.55f},
            {1f, 0.95f, 0.05f}, {0.14f, 0.12f, 0.13f}};

    private static Printed printColour(StoredImage img) {
        int w = img.width(), h = img.height();
        int dw = w * DISPLAY_SCALE, dh = h * DISPLAY_SCALE;
        int[] rgba = new int[dw * dh];
        float[] cosA = new float[4];
        float[] sinA = new float[4];
        for (int c = 0; c < 4; c++) {
            cosA[c] = (float) Math.cos(Math.toRadians(ANGLES[c]));
            sinA[c] = (float) Math.sin(Math.toRadians(ANGLES[c]));
        }
        for (int y = 0; y < dh; y++) {
            // Nearest-neighbour, unlike the bilinear upsampling used for grey, so each image cell
            // covers a 2x2 block.
            int sy = Math.min(h - 1, y / DISPLAY_SCALE);
            for (int x = 0; x < dw; x++) {
                int sx = Math.min(w - 1, x / DISPLAY_SCALE);
                // Multiplicative subtractive mix over paper: each screened
                // plate that inks this pixel multiplies in its process primary.
                float r = 1, g = 1, b = 1;
                boolean any = false;
                for (int c = 0; c < 4; c++) {
                    float amount = img.channel(sx, sy, c);
                    if (amount <= .01f) {
                        continue;
                    }
                    float u = (x * cosA[c] + y * sinA[c]) / Halftone.DOT_CELL;
                    float v = (-x * sinA[c] + y * cosA[c]) / Halftone.DOT_CELL;
                    float fu = u - (float) Math.floor(u) - .5f;
                    float fv = v - (float) Math.floor(v) - .5f;
                    float spot = (float) (Math.cos(2 * Math.PI * fu) + Math.cos(2 * Math.PI * fv)) / 4 + .5f;
                    // Same rule as the grey dot screen, with 1 - amount as the grey. A full plate
                    // (amount 1) inks wherever spot > 0.
                    if (1 - amount < spot) {
                        // Overlapping plates multiply. Cyan over magenta gives red 0 * 0.93 = 0,
                        // green 0.68 * 0.05 = 0.034 and blue 0.94 * 0.55 = 0.517. Factors are at
                        // most 1, so each channel stays within 0..255.
                        r *= PROCESS[c][0];
                        g *= PROCESS[c][1];
                        b *= PROCESS[c][2];
                        any = true;
                    }
                }
                // A pixel no plate inks is left fully transparent (0), not white.
                rgba[y * dw + x] = any
                        ? 0xFF000000 | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255)
                        : 0;
            }
        }
        // Colour output carries no ink; the bitmap is all false and the picture lives in rgba.
        return new Printed(dw, dh, new boolean[dw * dh], rgba);
    }

    private static float clamp01(float x) {
        return x < 0 ? 0 : x > 1 ? 1 : x;
    }

    /**
     * Downscale by repeated halving until the next halving would undershoot,
     * then one bilinear fit.
     */
    private static BufferedImage scale(BufferedImage src, int w, int h) {
        BufferedImage cur = src;
        int cw = src.getWidth();
        int ch = src.getHeight();
        // Halving first keeps bilinear sampling, which reads only 2x2 neighbours, from skipping
        // pixels. 1000 down to 100 goes 500, 250, 125, then one fit. Enlarging does no halving.
        while (cw / 2 >= w && ch / 2 >= h) {
            cw /= 2;
            ch /= 2;
            cur = draw(cur, cw, ch);
        }
        return draw(cur, w, h);
    }

    private static BufferedImage draw(BufferedImage src, int w, int h) {
        // ARGB keeps alpha, which the fit methods composite over paper.
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }
}
