// Stand-in for Minecraft 1.21.1's Registry (host stub, not the game's code).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry: ids to values in registration order. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds a value; an id can be taken only once. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // Only the id is checked, so one value under two ids keeps the later id in keys;
        // Minecraft's registry also rejects a duplicate value.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        byId.put(id, value);
        keys.put(value, id);
        byNumber.add(value);
        return value;
    }

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }

    @Nullable public T get(@Nullable ResourceLocation id) { return id == null ? null : byId.get(id); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Nullable public ResourceLocation getKey(T value) { return keys.get(value); }
    @Override public Iterator<T> iterator() { return java.util.Collections.unmodifiableList(byNumber).iterator(); }
}
