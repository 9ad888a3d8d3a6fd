// Stand-in for Minecraft 1.21.1's Sheets (host stub, not the game's code).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public final class Sheets {
    public static RenderType cutoutBlockSheet() {
        return RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS);
    }
}
