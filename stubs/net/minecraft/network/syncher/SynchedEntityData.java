// Stand-in for Minecraft 1.21.1's SynchedEntityData (host stub, not the game's code).
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * An entity's synced values. set() marks a value dirty and tells the holder; the server's level
 * sends packDirty() to the client twin, which assignValues() there. Values are copied when packed.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] items) {
        this.holder = holder;
        this.items = items;
    }

    /** Ids follow on from those of the nearest superclass that defined any. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        Integer next = NEXT_ID.get(clazz);
        if (next == null) {
            next = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (NEXT_ID.containsKey(c)) {
                    next = NEXT_ID.get(c);
                    break;
                }
            }
        }
        // No upper bound is checked here, while the game throws once an id passes 254.
        NEXT_ID.put(clazz, next + 1);
        return new EntityDataAccessor<>(next, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = key.id() < items.length ? items[key.id()] : null;
        if (item == null) throw new IllegalArgumentException("Data value id " + key.id() + " was not defined");
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            dirty = true;
            holder.onSyncedDataUpdated(key);
        }
    }

    public boolean isDirty() { return dirty; }

    /** The changed values (copied), clearing the dirty marks; null when nothing changed. */
    @Nullable
    public List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null && item.dirty) {
                item.dirty = false;
                out.add(item.pack());
            }
        }
        dirty = false;
        return out;
    }

    /** The values that differ from their defaults (copied), for an entity newly sent; null if none. */
    @Nullable
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : items) {
            if (item != null && !item.isDefault()) {
                if (out == null) out = new ArrayList<>();
                out.add(item.pack());
            }
        }
        return out;
    }

    /** Takes values sent from the other side, telling the holder about each. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) assign(v);
        holder.onSyncedDataUpdated(values);
    }

    @SuppressWarnings("unchecked")
    private <T> void assign(DataValue<T> v) {
        // No serializer check is made here, while the game throws IllegalStateException when the
        // sent serializer differs from the accessor's.
        DataItem<T> item = (DataItem<T>) items[v.id()];
        item.value = v.serializer().copy(v.value());
        holder.onSyncedDataUpdated(item.accessor);
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        boolean isDefault() { return Objects.equals(initial, value); }

        DataValue<T> pack() { return DataValue.create(accessor, value); }
    }

    /** One value as sent to the other side. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> key, T value) {
            return new DataValue<>(key.id(), key.serializer(), key.serializer().copy(value));
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(SyncedDataHolder holder) { this.holder = holder; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            while (items.size() <= key.id()) items.add(null);
            if (items.get(key.id()) != null) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            items.set(key.id(), new DataItem<>(key, value));
            return this;
        }

        public SynchedEntityData build() {
            // Ids left undefined stay null here, while the game's build throws
            // IllegalStateException when any id of the holder's class was never defined.
            return new SynchedEntityData(holder, items.toArray(new DataItem<?>[0]));
        }
    }
}
