// Stand-in for Minecraft 1.21.1's PlayerSkin (host stub, not the game's code).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A player's skin texture and arm model. */
public record PlayerSkin(ResourceLocation texture, Model model) {

    public enum Model {
        SLIM, WIDE
    }
}
