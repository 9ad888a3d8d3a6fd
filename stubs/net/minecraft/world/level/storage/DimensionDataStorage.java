// Stand-in for Minecraft 1.21.1's DimensionDataStorage (host stub, not the game's code).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's SavedData, each kept in {@code <folder>/<name>.dat}. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        // A missing file caches nothing here, so later calls read the disk again, while the game
        // remembers misses.
        if (d == null) {
            try {
                CompoundTag tag = NbtIo.read(folder.resolve(name + ".dat"));
                if (tag != null) {
                    d = factory.deserializer().apply(tag.getCompound("data"), registries);
                    cache.put(name, d);
                }
            } catch (IOException e) {
                // A read error throws here, while the game logs it and returns null.
                throw new UncheckedIOException(e);
            }
        }
        return (T) d;
    }

    /** Writes every changed piece of data. */
    public void save() {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                CompoundTag tag = new CompoundTag();
                tag.put("data", e.getValue().save(new CompoundTag(), registries));
                NbtIo.write(tag, folder.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
