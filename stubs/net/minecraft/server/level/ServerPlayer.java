// Stand-in for Minecraft 1.21.1's ServerPlayer (host stub, not the game's code).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * The server's player: permission level, game mode (the server half of the hand), messages
 * (also shown to its client twin) and menus opened for the client.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, getGameProfile().getName());
    }

    /** Runs on the client, with this player's client twin (if it is the one logged in there). */
    private void toClient(Consumer<Player> action) {
        // Unlike the game, which sends packets over the player's connection, this stub calls the
        // client's player directly on the client thread, and only when that player has this UUID;
        // with no client, or another player logged in there, nothing reaches a client.
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        UUID me = getUUID();
        mc.execute(() -> {
            if (mc.player != null && mc.player.getUUID().equals(me)) action.accept(mc.player);
        });
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        toClient(p -> p.displayClientMessage(message, actionBar));
    }

    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        toClient(p -> p.sendSystemMessage(message));
    }

    // ---- menus -----------------------------------------------------------------------------------

    /**
     * Builds the server menu, writes the extra data, and has the client build its menu from the
     * menu type's factory with that data and open the screen registered for the type.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buf);
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        containerMenu = menu;
        Component title = provider.getDisplayName();
        openOnClient(menu.getType(), id, title, data);
        return OptionalInt.of(id);
    }

    /**
     * The game opens the client screen by sending a packet; here the client menu is built straight
     * from the copied extra-data bytes.
     */
    private <T extends AbstractContainerMenu> void openOnClient(MenuType<T> type, int id, Component title, byte[] data) {
        Minecraft mc = Minecraft.getInstance();
        toClient(p -> {
            RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), p.registryAccess());
            p.containerMenu = type.create(id, p.getInventory(), in);
            MenuScreens.create(type, mc, id, title);
        });
    }

    /** Closes the open menu here and on the client (its screen too). */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        doCloseContainer();
        Minecraft mc = Minecraft.getInstance();
        toClient(p -> {
            if (p.containerMenu.containerId == id) {
                p.doCloseContainer();
                if (mc.screen != null) mc.setScreen(null);
            }
        });
    }
}
