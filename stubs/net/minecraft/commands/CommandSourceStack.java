// Stand-in for Minecraft 1.21.1's CommandSourceStack (host stub, not the game's code).
package net.minecraft.commands;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: a player (entity set, messages to the player) or the console (no entity,
 * messages to standard output).
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        // textName is dropped; Minecraft keeps it as the source's display name.
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    @Nullable public Entity getEntity() { return entity; }
    public MinecraftServer getServer() { return server; }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; in Minecraft, true also sends the message to operators.
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else System.out.println(message.getString());
    }
}
