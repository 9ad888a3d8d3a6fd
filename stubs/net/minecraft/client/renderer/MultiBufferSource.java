// Stand-in for Minecraft 1.21.1's MultiBufferSource (host stub, not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder buffer) {
        // The byte buffer argument is ignored here; in the game it backs every render type that
        // has no fixed buffer of its own.
        return new BufferSource();
    }

    VertexConsumer getBuffer(RenderType type);

    /** A recorder: endBatch "draws" (records) each render type given vertices. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        /** Each batch drawn: its render type, in order. */
        public final List<RenderType> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endBatch() {
            for (RenderType t : List.copyOf(open.keySet())) endBatch(t);
        }

        public void endBatch(RenderType type) {
            BufferBuilder b = open.remove(type);
            if (b == null || b.vertices == 0) return;
            drawn.add(type);
        }
    }
}
