// Stand-in for Minecraft 1.21.1's OptionInstance (host stub, not the game's code).
package net.minecraft.client;

/** One option value. */
public final class OptionInstance<T> {
    /**
     * No set method, unlike the game.
     */
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }
}
