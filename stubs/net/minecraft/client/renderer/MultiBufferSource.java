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
        return new BufferSource(buffer);
    }

    VertexConsumer getBuffer(RenderType type);

    /** A recorder: counts vertices per render type; endBatch "draws" (records) what was given. */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder buffer;
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        /** Each batch drawn: its render type, in order. */
        public final List<RenderType> drawn = new ArrayList<>();
        /** Text drawn into these buffers by Font.drawInBatch. */
        public final List<String> texts = new ArrayList<>();
        public int vertices;

        public BufferSource(ByteBufferBuilder buffer) {
            this.buffer = buffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endLastBatch() {
            endBatch();
        }

        public void endBatch() {
            for (RenderType t : List.copyOf(open.keySet())) endBatch(t);
        }

        public void endBatch(RenderType type) {
            BufferBuilder b = open.remove(type);
            if (b == null || b.vertices == 0) return;
            vertices += b.vertices;
            drawn.add(type);
        }
    }
}
