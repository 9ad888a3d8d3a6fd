package solvitor.client;

import com.mojang.blaze3d.platform.NativeImage;

import solvitor.image.StoredImage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client-side image cache. Each image is fetched from the server on first use and
 * turned into a texture; an image that cannot be had gets a MISSING entry.
 */
public final class ClientImages {
    public enum State { PENDING, READY, MISSING }

    public record Entry(State state, @javax.annotation.Nullable ResourceLocation texture,
            int width, int height, @javax.annotation.Nullable StoredImage raw) {
        /** Whether the cached image is a colour one. */
        public boolean colour() {
            return raw != null && raw.isColour();
        }
    }

    private ClientImages() {
    }

    /** Drop every texture on logout. */
    public static void init() {
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> reset());
    }

    /**
     * Shared instances; a MISSING entry stays cached, so that id is not requested again until
     * reset or a new receive.
     */
    private static final Entry PENDING = new Entry(State.PENDING, null, 0, 0, null);
    private static final Entry MISSING = new Entry(State.MISSING, null, 0, 0, null);
    private static final Map<Integer, Entry> CACHE = new HashMap<>();

    /** The cached entry for an id, requesting it from the server on first use. */
    public static Entry get(int id) {
        Entry e = CACHE.get(id);
        if (e != null) {
            return e;
        }
        // PENDING goes in first, so calls made while waiting send only one request. Without a
        // connection the entry stays PENDING and is never requested again.
        CACHE.put(id, PENDING);
        // Ask the server directly, if connected.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.getConnection() != null) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new solvitor.network.ImageNetwork.C2SRequestImage(id));
        }
        return PENDING;
    }

    /**
     * In-flight image parts: the client reserves the declared size once and fills it by
     * offset, so only the parts that actually arrive count toward completion.
     */
    private static final Map<Integer, byte[]> PARTIAL = new HashMap<>();
    private static final Map<Integer, Integer> RECEIVED = new HashMap<>();

    /** One part of an image. Parts can arrive in any order; the image lands on the last. */
    public static void receivePart(int id, int width, int height, byte format,
            int total, int offset, byte[] part) {
        // A width of 0 is how the server says it has no image for this id.
        if (width == 0) {
            // The server has no image for this id: mark it missing and drop any parts.
            PARTIAL.remove(id);
            RECEIVED.remove(id);
            receive(id, null);
            return;
        }
        // Refuse anything that would grow the buffer past 4 MiB or write outside it.
        if (total <= 0 || total > StoredImage.MAX_BYTES
                || offset < 0 || offset + part.length > total) {
            return;
        }
        byte[] buf = PARTIAL.computeIfAbsent(id, k -> new byte[total]);
        // The first part decides the buffer size; a later part that declares a different total is
        // dropped.
        if (buf.length != total) {
            return;
        }
        System.arraycopy(part, 0, buf, offset, part.length);
        // Completion is counted in summed part lengths, not in distinct offsets.
        int got = RECEIVED.merge(id, part.length, Integer::sum);
        if (got < total) {
            return;
        }
        PARTIAL.remove(id);
        RECEIVED.remove(id);
        receive(id, new StoredImage(width, height, format, buf));
    }

    public static void receive(int id, @javax.annotation.Nullable StoredImage img) {
        // Any earlier texture for this id is released before its entry is replaced.
        release(id);
        if (img == null || !img.valid()) {
            CACHE.put(id, MISSING);
            return;
        }
        // Print the image to a texture and register it under a per-id location.
        MipTexture tex = new MipTexture(toImage(Halftone.print(img)));
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                "glaidens_typography", "dynamic/image_" + id);
        net.minecraft.client.Minecraft.getInstance().getTextureManager()
                .register(rl, tex);
        CACHE.put(id, new Entry(State.READY, rl, tex.width(), tex.height(), img));
    }

    /** Turns a printed image into pixels, swapping red and blue; unprinted paper is transparent. */
    public static NativeImage toImage(Halftone.Printed p) {
        NativeImage pixels = new NativeImage(p.width(), p.height(), true);
        for (int y = 0; y < p.height(); y++) {
            for (int x = 0; x < p.width(); x++) {
                int i = y * p.width() + x;
                if (p.rgba() != null) {
                    int c = p.rgba()[i];
                    // Swaps red and blue: for example, 0xFF112233 becomes 0xFF332211. Alpha and
                    // green stay in place.
                    pixels.setPixelRGBA(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
                } else {
                    // 0xFFFFFF has zero alpha, so unprinted paper is transparent and ink is opaque
                    // white.
                    pixels.setPixelRGBA(x, y, p.ink()[i] ? 0xFFFFFFFF : 0xFFFFFF);
                }
            }
        }
        return pixels;
    }

    private static void release(int id) {
        Entry old = CACHE.remove(id);
        if (old != null && old.texture() != null) {
            net.minecraft.client.Minecraft.getInstance().getTextureManager().release(old.texture());
        }
    }

    /** Forget every cached image, texture and partial download. */
    public static void reset() {
        // The keys are copied first because release removes entries from CACHE during the loop.
        for (Integer id : CACHE.keySet().toArray(new Integer[0])) {
            release(id);
        }
        CACHE.clear();
        PARTIAL.clear();
        RECEIVED.clear();
        StampTextures.reset();
    }

}
