// Stand-in for Minecraft 1.21.1's SavedData (host stub, not the game's code).
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data kept per level in the world folder's data/ (DimensionDataStorage). */
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    /**
     * How to make and load one kind of data. The game's third part is a data-fixer type; the host
     * has no data fixers and ignores it.
     */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                               BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               @Nullable Object type) {
    }
}
