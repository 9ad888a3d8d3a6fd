// Stand-in for Minecraft 1.21.1's RenderBuffers (host stub, not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786432));

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
