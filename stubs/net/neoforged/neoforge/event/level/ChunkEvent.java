// Stand-in for NeoForge's ChunkEvent (host stub, not the game's code).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

/** An event about a chunk of a level (server or client). */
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

    /** Posted when a chunk is unloaded from a level. */
    public static class Unload extends ChunkEvent {
        public Unload(LevelAccessor level, ChunkPos pos) {
            super(level, pos);
        }
    }

    /** Posted when a chunk is loaded into a level. */
    public static class Load extends ChunkEvent {
        public Load(LevelAccessor level, ChunkPos pos) {
            super(level, pos);
        }
    }
}
