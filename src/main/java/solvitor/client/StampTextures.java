package solvitor.client;

import com.mojang.blaze3d.platform.NativeImage;

import solvitor.image.StoredImage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds and caches stamp impression textures from stored images, one per
 * (image, seed, fade). Ink pixels are dropped for wear that is fixed per
 * image and, for a non-zero seed, for uneven pressure; fade thins the
 * impression further.
 */
public final class StampTextures {

    private StampTextures() {}

    private static final Map<Long, ResourceLocation> CACHE = new HashMap<>();

    @Nullable
    public static ResourceLocation get(int imageId, int seed, int fade) {
        // The image id fills the high word. Masking the low word stops a negative int from
        // sign-extending over it.
        long key = ((long) imageId << 32) | (seed ^ (fade * 0x9E3779B9)) & 0xFFFFFFFFL;
        ResourceLocation rl = CACHE.get(key);
        if (rl != null) return rl;
        ClientImages.Entry entry = ClientImages.get(imageId);
        if (entry.state() != ClientImages.State.READY
                || entry.raw() == null || entry.raw().isGrey()) {
            // Not ready (or grey): nothing is cached, so a later call retries.
            return null;
        }
        rl = ResourceLocation.fromNamespaceAndPath("glaidens_typography",
                "dynamic/stamp_" + imageId + "_" + Integer.toHexString(seed) + "_" + fade);
        Minecraft.getInstance().getTextureManager()
                .register(rl, new DynamicTexture(impression(entry.raw(), imageId, seed, fade)));
        CACHE.put(key, rl);
        return rl;
    }

    /** Releases every cached texture and empties the cache. */
    public static void reset() {
        // Textures are released before the cache is cleared, so none stays registered without a
        // cache entry.
        for (ResourceLocation rl : CACHE.values()) {
            Minecraft.getInstance().getTextureManager().release(rl);
        }
        CACHE.clear();
    }

    private static NativeImage impression(StoredImage design, int imageId, int seed, int fade) {
        int w = design.width(), h = design.height();
        NativeImage img = new NativeImage(w, h, true);
        // One pressure direction per seed.
        float tilt = seed == 0 ? 0F : (float) (hash(seed, 7, 3) * Math.PI * 2);
        float tx = (float) Math.cos(tilt), ty = (float) Math.sin(tilt);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean ink = design.ink(x, y);
                if (ink) {
                    // Wear fixed per image: coarse nicks in 4x4 cells...
                    boolean nick = hash(imageId, x >> 2, y >> 2) < 0.045
                            && hash(imageId ^ 0x5bd1e995, x, y) < 0.75;
                    // ...and single-pixel specks.
                    boolean speck = hash(imageId ^ 0x27d4eb2d, x, y) < 0.015;
                    if (nick || speck) ink = false;
                }
                if (ink && seed != 0) {
                    // Uneven ink: value noise over 14-pixel cells.
                    float patch = valueNoise(seed, x / 14F, y / 14F);
                    // Position along the tilt, running from about 0 on the strong side to 1 on the
                    // weak side. Only values past 0.55 add misses.
                    float side = (x / (float) w - 0.5F) * tx + (y / (float) h - 0.5F) * ty + 0.5F;
                    // Misses in thin patches and on the weak side of the tilt,
                    // more of them the more the stamp has faded.
                    float dropChance = 0.32F * (1F - patch) * (1F - patch)
                            + 0.18F * Math.max(0F, side - 0.55F);
                    dropChance += fade * (0.06F + 0.05F * (1F - patch));
                    if (hash(seed, x, y) < dropChance) ink = false;
                }
                // 235 at fade 0, 18 less per fade, floored at 70 from fade 10 on.
                int alpha = Math.max(70, 235 - fade * 18);
                // Ink is white so a tint at draw time gives its colour. All other pixels are fully
                // transparent.
                img.setPixelRGBA(x, y, ink ? (alpha << 24) | 0xFFFFFF : 0x00FFFFFF);
            }
        }
        return img;
    }

    private static double hash(int salt, int x, int y) {
        long h = salt * -7046029254386353131L + x * -4417276706812531889L + y * 1609587929392839161L;
        h ^= h >>> 33; h *= -49064778989728563L; h ^= h >>> 33; h *= -4265267296055464877L; h ^= h >>> 33;
        // The top 53 bits over 2^53 give a value in [0, 1).
        return (h >>> 11) / (double) (1L << 53);
    }

    private static float valueNoise(int seed, float x, float y) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        float fx = x - x0, fy = y - y0;
        // Smoothstep easing of the cell fractions, so the noise has no creases at cell borders.
        fx = fx * fx * (3 - 2 * fx); fy = fy * fy * (3 - 2 * fy);
        float c00 = (float) hash(seed, x0, y0), c10 = (float) hash(seed, x0 + 1, y0);
        float c01 = (float) hash(seed, x0, y0 + 1), c11 = (float) hash(seed, x0 + 1, y0 + 1);
        return (c00 * (1 - fx) + c10 * fx) * (1 - fy) + (c01 * (1 - fx) + c11 * fx) * fy;
    }
}
