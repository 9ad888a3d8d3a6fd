// Stand-in for Minecraft 1.21.1's DamageSource (host stub, not the game's code).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** What hurt an entity: a kind name and the entity responsible. */
public class DamageSource {
    private final String type;
    @Nullable private final Entity causingEntity;

    /**
     * Takes a plain name instead of the game's damage-type holder, and keeps no separate direct
     * entity.
     */
    public DamageSource(String type, @Nullable Entity entity) {
        this.type = type;
        this.causingEntity = entity;
    }

    @Nullable public Entity getEntity() { return causingEntity; }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player p && p.getAbilities().instabuild;
    }

    @Override
    public String toString() { return "DamageSource (" + type + ")"; }
}
