// Stand-in for Minecraft 1.21.1's FormattedText (host stub, not the game's code).
package net.minecraft.network.chat;

/** Text that can be read as a plain string. */
public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
