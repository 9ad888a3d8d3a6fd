// Stand-in for NeoForge's IPayloadContext (host stub, not NeoForge's code).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * What a payload handler knows: the player it concerns (on the server, the ServerPlayer who sent it;
 * on the client, the client's player), the side's work queue, and the way back.
 */
public interface IPayloadContext {
    Player player();

    /** Runs the task on this side's thread (handlers already run there, so it runs now). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    /** Sends a payload back to the other side: to this player from the server, to the server from the client. */
    void reply(CustomPacketPayload payload);
}
