// Stand-in for Minecraft 1.21.1's Sheets (host stub, not the game's code).
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public final class Sheets {
    private Sheets() {
    }

    public static RenderType cutoutBlockSheet() {
        return RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS);
    }

    public static RenderType solidBlockSheet() {
        return RenderType.entitySolid(TextureAtlas.LOCATION_BLOCKS);
    }

    public static RenderType translucentCullBlockSheet() {
        return RenderType.entityTranslucentCull(TextureAtlas.LOCATION_BLOCKS);
    }
}
