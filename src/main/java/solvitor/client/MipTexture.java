/*
 * Builds a mip chain for one image on the CPU and uploads it as one texture. Colour is first bled
 * into the base image's fully transparent texels, then each level is made by halving the one
 * before, which bleeds again, and all levels are uploaded once prepareImage has allocated them.
 * Filtering is forced to linear with mipmaps.
 */
package solvitor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Mip-mapped texture built from a single image. Each level is an
 * alpha-weighted box filter of the one above, so transparent texels don't
 * darken the colour of edge texels.
 */
public class MipTexture extends AbstractTexture {
    /**
     * Levels stop being added once the larger side of the next level would fall below this many
     * texels.
     */
    private static final int SMALLEST = 4;

    private final int width;
    private final int height;

    /** Builds and uploads the mip chain, starting from base as level 0. */
    public MipTexture(NativeImage base) {
        this.width = base.getWidth();
        this.height = base.getHeight();

        // Counts levels, capped at 8: a 64×64 image gives 32, 16, 8 and 4 at shifts 1 to 4, and
        // the shift-5 size of 2 is below SMALLEST, so levels ends at 5.
        int levels = 1;
        while (levels < 8 && Math.max(width >> levels, height >> levels) >= SMALLEST)
            levels++;

        NativeImage[] mips = new NativeImage[levels];
        bleed(base); // keep invisible fringes from leaking colour into edges
        mips[0] = base;
        for (int l = 1; l < levels; l++)
            mips[l] = half(mips[l - 1]);

        // Allocates levels 0 to levels-1 at the base size before any level is uploaded into them.
        TextureUtil.prepareImage(getId(), levels - 1, width, height);
        for (int l = 0; l < levels; l++) {
            NativeImage m = mips[l];
            m.upload(l, 0, 0, 0, 0, m.getWidth(), m.getHeight(),
                    true, true, levels > 1, true);
        }
    }

    public int width() { return width; }

    public int height() { return height; }

    /** Alpha-weighted 2×2 box average (edge pixels clamped on odd sizes). */
    private static NativeImage half(NativeImage src) {
        int sw = src.getWidth(), sh = src.getHeight();
        int w = Math.max(1, sw / 2), h = Math.max(1, sh / 2);
        NativeImage out = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            // a sums alpha, b, c and d sum the colour bytes weighted by alpha, and rb, rc and rd
            // sum them unweighted for the all-clear case.
            long a = 0, b = 0, c = 0, d = 0, rb = 0, rc = 0, rd = 0;
            for (int dy = 0; dy < 2; dy++) for (int dx = 0; dx < 2; dx++) {
                // Math.min keeps reads in range when a side is 1 texel; on an odd side the last
                // row or column goes unread.
                int px = src.getPixelRGBA(Math.min(sw - 1, x * 2 + dx),
                        Math.min(sh - 1, y * 2 + dy));
                int al = px >>> 24;
                a += al;
                b += ((px >> 16) & 255) * (long) al;
                c += ((px >> 8) & 255) * (long) al;
                d += (px & 255) * (long) al;
                rb += (px >> 16) & 255;
                rc += (px >> 8) & 255;
                rd += px & 255;
            }
            int pb, pc, pd;
            // Alpha-weighted mean: one opaque red texel and three clear ones give red 255, not 63.
            // With all four clear, the plain mean keeps the bled colour.
            if (a > 0) {
                pb = (int) (b / a); pc = (int) (c / a); pd = (int) (d / a);
            } else {
                pb = (int) (rb / 4); pc = (int) (rc / 4); pd = (int) (rd / 4);
            }
            out.setPixelRGBA(x, y, ((int) (a / 4) << 24) | (pb << 16) | (pc << 8) | pd);
        }
        bleed(out);
        return out;
    }

    /** Diffuse each transparent texel's neighbours' colour into it (2 passes). */
    private static void bleed(NativeImage img) {
        int w = img.getWidth(), h = img.getHeight();
        for (int pass = 0; pass < 2; pass++) {
            // Each pass reads a snapshot, so colour written in this pass is not read until the
            // next one; colour spreads two texels out.
            int[] src = new int[w * h];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
                src[y * w + x] = img.getPixelRGBA(x, y);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                int px = src[y * w + x];
                // Only texels with alpha 0 are filled, and they keep alpha 0 because the written
                // value has no alpha bits.
                if (px >>> 24 != 0) continue;
                long b = 0, c = 0, d = 0;
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    if ((dx == 0 && dy == 0) || nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                    int q = src[ny * w + nx];
                    // Pass 0 averages only non-transparent neighbours; pass 1 also takes
                    // transparent ones whose colour is not black, such as those filled in pass 0.
                    if (q >>> 24 == 0 && (pass == 0 || (q & 0xFFFFFF) == 0)) continue;
                    b += (q >> 16) & 255; c += (q >> 8) & 255; d += q & 255;
                    n++;
                }
                if (n > 0)
                    img.setPixelRGBA(x, y, ((int) (b / n) << 16) | ((int) (c / n) << 8) | (int) (d / n));
            }
        }
    }

    @Override
    public void setFilter(boolean blur, boolean mipmap) {
        super.setFilter(true, true); // always linear with mipmaps
    }

    public void load(ResourceManager manager) {}
}
