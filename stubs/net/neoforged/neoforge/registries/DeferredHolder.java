// Stand-in for NeoForge's DeferredHolder (host stub, not the game's code).
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A holder for a registry entry that exists once its registry's RegisterEvent has run. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
        this.registryKey = ResourceKey.createRegistryKey(key.registry());
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @Override
    public R value() {
        if (value == null) {
            Registry<R> reg = BuiltInRegistries.get(registryKey);
            if (reg != null) value = reg.get(key.location());
            if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() { return (T) value(); }

    @Override
    public boolean isBound() {
        if (value != null) return true;
        // NeoForge caches the bound holder here, but this stub stores nothing and repeats the
        // lookup on each call.
        Registry<R> reg = BuiltInRegistries.get(registryKey);
        return reg != null && reg.containsKey(key.location());
    }

    /** Host-internal: set when the entry is registered. */
    void bind(R v) { value = v; }

    public ResourceLocation getId() { return key.location(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
    /**
     * NeoForge also accepts any reference Holder with this key; this stub requires a
     * DeferredHolder.
     */
    @Override public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
}
