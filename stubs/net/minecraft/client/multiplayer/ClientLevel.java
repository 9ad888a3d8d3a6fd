// Stand-in for Minecraft 1.21.1's ClientLevel (host stub, not the game's code).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of the world, filled from what the server sends. */
public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    /** The client's tick of the world: every entity, then the block entity tickers. */
    public void tickEntities() {
        // Passengers are ticked here like any other entity; the game ticks them through their
        // vehicle.
        for (Entity e : entities()) if (!e.isRemoved()) e.tick();
        tickBlockEntities();
    }

    /**
     * Replaces any entity with the same id without marking it removed, unlike the game.
     */
    public void addEntity(Entity e) { entities.put(e.getId(), e); }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = entities.remove(id);
        if (e != null && !e.isRemoved()) e.setRemoved(reason);
    }

    public Iterable<Entity> entitiesForRendering() { return entities(); }

    /** Host-internal: the clock as the server last sent it. */
    public void setGameTime(long time) { gameTime = time; }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        sounds.add(sound.getLocation() + " @ " + x + " " + y + " " + z);
    }
}
