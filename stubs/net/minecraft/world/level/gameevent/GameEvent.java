// Stand-in for Minecraft 1.21.1's GameEvent (host stub, not the game's code).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/** A game event for vibrations and the like; the host records them on the level. */
public record GameEvent(String name) {
    /**
     * These are direct holders here, while the game's events are registry reference holders.
     */
    public static final Holder<GameEvent> BLOCK_CHANGE = Holder.direct(new GameEvent("block_change"));
    public static final Holder<GameEvent> BLOCK_PLACE = Holder.direct(new GameEvent("block_place"));
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent("entity_place"));
}
