// Stand-in for Minecraft 1.21.1's DamageSources (host stub, not the game's code).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

/** Makes the usual damage sources. */
public class DamageSources {
    /**
     * A new source built from a name; Minecraft builds it from a registered damage type.
     */
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player); }
}
