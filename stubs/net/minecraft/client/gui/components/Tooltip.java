// Stand-in for Minecraft 1.21.1's Tooltip (host stub, not the game's code).
package net.minecraft.client.gui.components;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A widget's hover text. */
public class Tooltip {
    private final Component message;
    @Nullable private final Component narration;

    private Tooltip(Component message, @Nullable Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    public static Tooltip create(Component message, @Nullable Component narration) {
        return new Tooltip(message, narration);
    }

    public Component message() {
        return message;
    }

    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) {
        return minecraft.font.split(message, 170);
    }
}
