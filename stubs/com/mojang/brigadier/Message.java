// Stand-in for Mojang brigadier's Message (host stub, not Mojang's code).
package com.mojang.brigadier;

/** A text message. */
public interface Message {
    String getString();
}
