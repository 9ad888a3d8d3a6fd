// Stand-in for Minecraft 1.21.1's Util (host stub, not the game's code).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    /**
     * Capped at four threads here; the game's pool takes up to all cores but one.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), r -> {
                Thread t = new Thread(r, "Worker-Main-" + WORKERS.incrementAndGet());
                t.setDaemon(true);
                return t;
            });

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
}
