// Stand-in for Minecraft 1.21.1's RandomSource (host stub, not the game's code).
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers (java.util.Random underneath). */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt() { return r.nextInt(); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
        };
    }

    /**
     * Lacks the game's nextLong, nextGaussian, setSeed and fork.
     */
    int nextInt();
    int nextInt(int bound);
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
}
