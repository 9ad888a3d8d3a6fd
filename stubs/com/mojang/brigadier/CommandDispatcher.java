// Stand-in for Mojang brigadier's CommandDispatcher (host stub, not Mojang's code).
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds the command tree and runs typed lines: words separated by single spaces, each matched
 * against the children the source may use (literals first, then arguments).
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                reader.skip();
            }
            List<CommandNode<S>> candidates = new ArrayList<>();
            for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode && c.canUse(source)) candidates.add(c);
            for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode) && c.canUse(source)) candidates.add(c);
            CommandSyntaxException error = null;
            CommandNode<S> next = null;
            int start = reader.getCursor();
            // Keeps the first child that parses. Brigadier tries every relevant argument and ranks
            // the parses, so where two arguments both accept a word the choice can differ.
            for (CommandNode<S> c : candidates) {
                try {
                    Object value = c.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                    if (c instanceof ArgumentCommandNode) args.put(c.getName(), value);
                    next = c;
                    break;
                } catch (CommandSyntaxException e) {
                    reader.setCursor(start);
                    if (!(c instanceof LiteralCommandNode)) error = e;
                }
            }
            if (next == null) {
                // Throws the last argument's error even when several failed; Brigadier throws a
                // parse error only when it is the sole one.
                if (error != null) throw error;
                int end = input.indexOf(' ', start);
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                        input, end < 0 ? input.length() : end);
            }
            node = next;
        }
        if (node == root || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
