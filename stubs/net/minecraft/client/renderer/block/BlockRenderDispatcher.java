// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher (host stub, not the game's code).
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }
}
