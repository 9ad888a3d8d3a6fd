// Stand-in for Minecraft 1.21.1's TextureSheetParticle (host stub, not the game's code).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * Ignores the sprite, unlike the game, which stores it for drawing the particle.
     */
    protected void setSprite(TextureAtlasSprite sprite) {
    }
}
