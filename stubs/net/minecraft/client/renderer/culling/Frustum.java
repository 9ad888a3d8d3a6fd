// Stand-in for Minecraft 1.21.1's Frustum (host stub, not the game's code).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view volume: the stand-in sees everything. */
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
