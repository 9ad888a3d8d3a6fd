// Stand-in for Minecraft 1.21.1's Registry (host stub, not the game's code).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry: ids to values in registration order, with numeric ids for the network. */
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
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        byId.put(id, value);
        keys.put(value, id);
        byNumber.add(value);
        return value;
    }

    public static <T> T register(Registry<? super T> registry, String name, T value) {
        return registry.register(ResourceLocation.parse(name), value);
    }

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        return registry.register(id, value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.register(key.location(), value);
    }

    @Nullable public T get(@Nullable ResourceLocation id) { return id == null ? null : byId.get(id); }
    public Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(get(id)); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Nullable public ResourceLocation getKey(T value) { return keys.get(value); }
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = keys.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }
    public Set<ResourceLocation> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }
    public Set<Map.Entry<ResourceLocation, T>> entrySet() { return java.util.Collections.unmodifiableMap(byId).entrySet(); }
    public int getId(@Nullable T value) { return value == null ? -1 : byNumber.indexOf(value); }
    @Nullable public T byId(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }
    public int size() { return byNumber.size(); }
    public Stream<T> stream() { return byNumber.stream(); }
    @Override public Iterator<T> iterator() { return java.util.Collections.unmodifiableList(byNumber).iterator(); }

    /** A holder for a registered value, carrying its key. */
    public Holder<T> wrapAsHolder(T value) {
        Optional<ResourceKey<T>> k = getResourceKey(value);
        return new Holder<>() {
            @Override public T value() { return value; }
            @Override public Optional<ResourceKey<T>> unwrapKey() { return k; }
        };
    }
}
