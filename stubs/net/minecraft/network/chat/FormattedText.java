// Stand-in for Minecraft 1.21.1's FormattedText (host stub, not the game's code).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
