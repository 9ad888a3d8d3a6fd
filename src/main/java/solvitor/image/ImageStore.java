package solvitor.image;

import solvitor.SolviTor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Etched images. One gzipped file per image in the world data folder, plus a counter holding
    the next id to hand out. */
public final class ImageStore {
    private ImageStore() {}

    /**
     * Creates the folder on every call, so callers can write into it without checking first. It
     * lives under the world root at data/glaidens_typography/images.
     */
    private static Path dir(MinecraftServer server) throws IOException {
        Path d = server.getWorldPath(LevelResource.ROOT).resolve("data")
                .resolve("glaidens_typography").resolve("images");
        Files.createDirectories(d);
        return d;
    }

    /** Store an image, returning its new id (-1 on failure). */
    public static synchronized int add(MinecraftServer server, StoredImage img) {
        try {
            Path d = dir(server);
            Path counter = d.resolve("next_id");
            // If there is no counter file, no image has been stored yet, so ids start at 1. A
            // counter that fails to parse makes the store return -1 instead of guessing an id.
            int id = Files.exists(counter)
                    ? Integer.parseInt(Files.readString(counter, StandardCharsets.UTF_8).trim()) : 1;
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    new GZIPOutputStream(Files.newOutputStream(d.resolve(id + ".img")))))) {
                img.write(out);
            }
            // The counter advances only after the image file is fully written and closed. If the
            // write throws, the id is not used up.
            Files.writeString(counter, Integer.toString(id + 1), StandardCharsets.UTF_8);
            return id;
        } catch (IOException | NumberFormatException e) {
            SolviTor.LOG.error("Could not store image", e);
            return -1;
        }
    }

    /** Load an image by id, or null if missing/invalid. */
    public static @Nullable StoredImage get(MinecraftServer server, int id) {
        if (id <= 0) return null; // ids start at 1
        try {
            Path f = dir(server).resolve(id + ".img");
            if (!Files.exists(f)) return null;
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                    new GZIPInputStream(Files.newInputStream(f))))) {
                StoredImage img = StoredImage.read(in);
                // Data that decodes but fails valid() is treated as missing.
                return img.valid() ? img : null;
            }
        } catch (IOException e) {
            SolviTor.LOG.error("Could not read image {}", id, e);
            return null;
        }
    }

    /** Whether each image id is colour, cached so the file is read only once per id while the
        server runs. Another world reuses the ids, so the cache is emptied when the server stops. */
    private static final Map<Integer, Boolean> COLOUR = new ConcurrentHashMap<>();

    public static void serverStopped() {
        COLOUR.clear();
    }

    public static boolean isColour(MinecraftServer server, int id) {
        // A missing or unreadable image is cached as false. Only delete or a stop removes that entry.
        return COLOUR.computeIfAbsent(id, k -> {
            StoredImage img = get(server, k);
            return img != null && img.isColour();
        });
    }

    /** Delete an image's file and its cached colour flag. The 'next_id' counter is left as it is,
        so the id is not handed out again. */
    public static boolean delete(MinecraftServer server, int id) {
        COLOUR.remove(id);
        try {
            return Files.deleteIfExists(dir(server).resolve(id + ".img"));
        } catch (IOException e) {
            SolviTor.LOG.error("Could not delete image {}", id, e);
            return false;
        }
    }
}
