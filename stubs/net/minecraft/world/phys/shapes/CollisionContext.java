// Stand-in for Minecraft 1.21.1's CollisionContext (host stub, not the game's code).
package net.minecraft.world.phys.shapes;

/** Who is asking for a shape; the host's shapes do not depend on it. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}
