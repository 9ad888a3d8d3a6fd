// Stand-in for Minecraft 1.21.1's EntityDataAccessor (host stub, not the game's code).
package net.minecraft.network.syncher;

/** One synced value of an entity class: its id within the entity and its serializer. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }

    @Override public int hashCode() { return id; }
}
