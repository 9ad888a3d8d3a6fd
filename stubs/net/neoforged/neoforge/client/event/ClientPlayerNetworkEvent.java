// Stand-in for NeoForge's ClientPlayerNetworkEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    @Nullable private final MultiPlayerGameMode gameMode;
    @Nullable private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable MultiPlayerGameMode gameMode, @Nullable LocalPlayer player) {
        this.gameMode = gameMode;
        this.player = player;
    }

    @Nullable
    public MultiPlayerGameMode getMultiPlayerGameMode() {
        return gameMode;
    }

    @Nullable
    public LocalPlayer getPlayer() {
        return player;
    }

    /** The client joined a world. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode gameMode, LocalPlayer player) {
            super(gameMode, player);
        }
    }

    /** The client is leaving the world (posted by Minecraft.disconnect). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable MultiPlayerGameMode gameMode, @Nullable LocalPlayer player) {
            super(gameMode, player);
        }
    }
}
