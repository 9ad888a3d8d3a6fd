// Stand-in for NeoForge's PacketDistributor (host stub, not NeoForge's code).
package net.neoforged.neoforge.network;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Sends payloads between the host's two sides. Each payload goes through its registered stream
 * codec at once (so a refused value throws here), then its handler is queued on the other side:
 * the server's queue with the sending client's ServerPlayer as player(), or the client's queue
 * with the client's player.
 */
public final class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toServer(payload);
        for (CustomPacketPayload p : payloads) toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(player, payload);
        for (CustomPacketPayload p : payloads) toClient(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // The server is found through the local client, so this works only in single-player here,
        // while NeoForge sends through the running server.
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) throw new IllegalStateException("Cannot send clientbound payloads without a server");
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) sendToPlayer(sp, payload, payloads);
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
                                                  CustomPacketPayload... payloads) {
        for (Player p : level.players())
            if (p instanceof ServerPlayer sp && level.getServer().isWatching(sp, chunk)) sendToPlayer(sp, payload, payloads);
    }

    private static void toServer(CustomPacketPayload payload) {
        NetworkRegistry.Delivery d = NetworkRegistry.carry(PacketFlow.SERVERBOUND, payload);
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null) throw new IllegalStateException("Not connected to a server");
        UUID sender = mc.player != null ? mc.player.getUUID() : null;
        server.execute(() -> d.deliver(new Context(PacketFlow.SERVERBOUND, () -> serverPlayer(server, sender))));
    }

    private static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.Delivery d = NetworkRegistry.carry(PacketFlow.CLIENTBOUND, payload);
        Minecraft mc = Minecraft.getInstance();
        // The host has one client: the one whose player is this ServerPlayer's twin.
        if (mc == null || mc.player != null && !mc.player.getUUID().equals(player.getUUID())) return;
        mc.execute(() -> d.deliver(new Context(PacketFlow.CLIENTBOUND, () -> Minecraft.getInstance().player)));
    }

    /** The ServerPlayer of the client that sent a payload. */
    private static ServerPlayer serverPlayer(MinecraftServer server, UUID sender) {
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) if (sp.getUUID().equals(sender)) return sp;
        throw new IllegalStateException("No server player for the sending client");
    }

    private record Context(PacketFlow flow, Supplier<Player> who) implements IPayloadContext {
        @Override public Player player() { return who.get(); }

        @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the caller's thread here, while NeoForge queues it on the
            // receiving side's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            return CompletableFuture.completedFuture(task.get());
        }

        @Override public void reply(CustomPacketPayload payload) {
            if (flow == PacketFlow.SERVERBOUND) sendToPlayer((ServerPlayer) player(), payload);
            else sendToServer(payload);
        }
    }
}
