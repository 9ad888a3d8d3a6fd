// Stand-in for Minecraft 1.21.1's LocalPlayer (host stub, not the game's code).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The player this client controls. Closing a container tells the server (queued on it) and
 * closes the screen.
 */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** Closes the open menu here and on the server, and the screen. */
    public void closeContainer() {
        int id = containerMenu.containerId;
        // Only a single-player server hears of the close here; the game sends a container-close
        // packet over its connection instead.
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            java.util.UUID me = getUUID();
            server.execute(() -> {
                for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                    if (sp.getUUID().equals(me) && sp.containerMenu.containerId == id) sp.doCloseContainer();
                }
            });
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.setScreen(null);
    }
}
