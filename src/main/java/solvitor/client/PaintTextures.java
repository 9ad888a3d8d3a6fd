/*
 * Turns a page-paint list into a registered dynamic texture and caches it by the list's contents,
 * so repeated draws of the same paint reuse one texture; beyond 128 entries the least recently
 * used texture is released.
 */
package solvitor.client;

import com.mojang.blaze3d.platform.NativeImage;

import solvitor.page.PagePaint;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Cached page-paint textures for the client, least recently used
 * entries released first.
 */
public final class PaintTextures {
    private PaintTextures() {}

    private static final int MAX = 128;

    /**
     * Access order: each get moves its entry to the end, so the first entry in iteration is the
     * least recently used.
     */
    private static final Map<List<Integer>, ResourceLocation> CACHE =
            new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Only grows, so every registered location name is unique.
     */
    private static int counter;

    public static ResourceLocation get(List<Integer> paint) {
        ResourceLocation rl = CACHE.get(paint);
        if (rl != null) return rl;
        int[] px = PagePaint.decode(paint);
        NativeImage img = new NativeImage(PagePaint.COLS, PagePaint.ROWS, false);
        for (int y = 0; y < PagePaint.ROWS; y++)
            for (int x = 0; x < PagePaint.COLS; x++) {
                // swap the red and blue channels
                int c = px[y * PagePaint.COLS + x];
                // Swaps red and blue: 0xFF112233 becomes 0xFF332211.
                img.setPixelRGBA(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        rl = ResourceLocation.fromNamespaceAndPath("glaidens_typography",
                "dynamic/sheet_paint_" + counter++);
        Minecraft.getInstance().getTextureManager().register(rl, new DynamicTexture(img));
        CACHE.put(paint, rl);
        // Evicts from the front after inserting and releases that texture, so at most MAX remain.
        while (CACHE.size() > MAX) {
            Iterator<Map.Entry<List<Integer>, ResourceLocation>> it = CACHE.entrySet().iterator();
            ResourceLocation old = it.next().getValue();
            it.remove();
            Minecraft.getInstance().getTextureManager().release(old);
        }
        return rl;
    }
}
