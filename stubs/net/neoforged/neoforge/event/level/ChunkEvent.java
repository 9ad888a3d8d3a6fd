// Stand-in for NeoForge's ChunkEvent (host stub, not the game's code).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final LevelAccessor level;
    private final Chunk chunk;

    protected ChunkEvent(LevelAccessor level, ChunkPos pos) {
        this.level = level;
        this.chunk = new Chunk(pos);
    }

    public LevelAccessor getLevel() { return level; }
    public Chunk getChunk() { return chunk; }

    /** The stand-in's view of a chunk: just where it is. */
    public record Chunk(ChunkPos pos) {
        public ChunkPos getPos() { return pos; }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelAccessor level, ChunkPos pos) {
            super(level, pos);
        }
    }
}
