/*
 * Keeps each level's painted block faces as 1024-int paint arrays keyed by FaceKey, stored in the
 * level's saved-data storage under one fixed name. A second map groups the same keys by chunk, so
 * lookups by block or by chunk scan only that chunk's faces. faceOrNew and remove keep both maps
 * in step, so faces must be added through faceOrNew. save packs each face into one compound, and
 * load rebuilds both maps through faceOrNew.
 */
package solvitor.graffiti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved-data store of every painted (block × face) in a level. */
public class GraffitiData extends SavedData {

    private static final String NAME = "glaidens_typography_graffiti";

    /**
     * Each array is allocated at 1024 entries by faceOrNew; callers change its contents in place.
     */
    private final Map<FaceKey, int[]> faces = new HashMap<>();
    /** Chunk → its faces. */
    private final Map<Long, Set<FaceKey>> byChunk = new HashMap<>();

    public static GraffitiData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(GraffitiData::new, GraffitiData::load, null), NAME);
    }

    @Nullable
    public int[] face(FaceKey key) {
        return faces.get(key);
    }

    /** The face's paint array, created empty if it has none. */
    public int[] faceOrNew(FaceKey key) {
        // The chunk bucket is filled only when the key is new, so a repeat call returns the same
        // array without adding the key twice.
        return faces.computeIfAbsent(key, k -> {
            byChunk.computeIfAbsent(k.chunk(), c -> new HashSet<>()).add(k);
            return new int[1024];
        });
    }

    public void remove(FaceKey key) {
        if (faces.remove(key) == null) return;
        Set<FaceKey> s = byChunk.get(key.chunk());
        if (s != null) {
            s.remove(key);
            // Empty buckets are dropped, so inChunk returns the shared empty set instead of a
            // stale empty one.
            if (s.isEmpty()) byChunk.remove(key.chunk());
        }
        setDirty();
    }

    /** All painted faces at this block. */
    public List<FaceKey> at(BlockPos pos) {
        long p = pos.asLong();
        List<FaceKey> out = new ArrayList<>();
        // The chunk index comes from the block coordinates shifted right by 4 (16 blocks per
        // chunk), so for x=35, z=-1 it reads chunk (2, -1).
        for (FaceKey k : inChunk(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4)))
            if (k.pos() == p) out.add(k);
        return out;
    }

    public Set<FaceKey> inChunk(long chunk) {
        // Returns the live internal set, or an immutable empty one, so callers should only read
        // it.
        return byChunk.getOrDefault(chunk, Set.of());
    }

    public static GraffitiData load(CompoundTag tag, HolderLookup.Provider lookup) {
        GraffitiData d = new GraffitiData();
        ListTag list = tag.getList("faces", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag f = list.getCompound(i);
            int[] px = Graffiti.unpack(f.getByteArray("paint"));
            if (px == null) continue; // unreadable paint is dropped
            FaceKey k = new FaceKey(f.getLong("pos"), f.getByte("dir"), f.getByte("depth"));
            // The unpacked array is copied into the fresh 1024-entry array, so it cannot be longer
            // than that.
            System.arraycopy(px, 0, d.faceOrNew(k), 0, px.length); // faceOrNew buckets it by chunk
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Map.Entry<FaceKey, int[]> e : faces.entrySet()) {
            CompoundTag f = new CompoundTag();
            f.putLong("pos", e.getKey().pos());
            f.putByte("dir", (byte) e.getKey().dir());
            // Depth is written only when non-zero; load reads an absent byte as 0, so faces with
            // depth 0 load back unchanged.
            if (e.getKey().depth() != 0) f.putByte("depth", (byte) e.getKey().depth());
            f.putByteArray("paint", Graffiti.pack(e.getValue()));
            list.add(f);
        }
        tag.put("faces", list);
        return tag;
    }
}
