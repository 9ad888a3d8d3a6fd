// Stand-in for NeoForge's FMLClientSetupEvent (host stub, not the game's code).
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;

/** Client setup on the mod bus; enqueued work runs on the main thread after the event. */
public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> s) {
        CompletableFuture<T> f = new CompletableFuture<>();
        // A thrown exception escapes here and the future never completes, while NeoForge completes
        // it exceptionally.
        work.add(() -> f.complete(s.get()));
        return f;
    }

    /** Host-internal: runs the enqueued work in order. */
    public void runEnqueuedWork() {
        for (Runnable r : work) r.run();
        work.clear();
    }
}
