// Stand-in for Minecraft 1.21.1's Commands (host stub, not the game's code).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands {
    /**
     * Starts empty; Minecraft's Commands registers the vanilla commands into its dispatcher when
     * built.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a typed line (with or without the leading "/"); errors go to the source as failures. */
    public void performPrefixedCommand(CommandSourceStack source, String line) {
        performCommand(source, line.startsWith("/") ? line.substring(1) : line);
    }

    public int performCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            // Minecraft reports this with the translatable command.failed message, not a literal
            // text.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
