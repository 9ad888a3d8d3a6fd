// Stand-in for NeoForge's BlockEvent (host stub, not the game's code).
package net.neoforged.neoforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    /** Posted on the server before a player breaks a block; cancelling keeps the block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        /**
         * The state and player are dropped here, whereas NeoForge returns them from getState() and
         * getPlayer().
         */
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos);
        }
    }

    /** Posted on the server after an entity placed a block. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        /**
         * The placed state and entity are dropped here, whereas NeoForge returns them from
         * getPlacedBlock() and getEntity().
         */
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, @Nullable Entity entity) {
            super(level, pos);
        }
    }
}
