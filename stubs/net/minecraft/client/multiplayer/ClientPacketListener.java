// Stand-in for Minecraft 1.21.1's ClientPacketListener (host stub, not the game's code).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/** The client's connection to the integrated server (packets travel as queued tasks). */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ClientLevel getLevel() {
        return minecraft.level;
    }
}
