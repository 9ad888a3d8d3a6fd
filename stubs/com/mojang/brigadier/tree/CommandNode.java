// Stand-in for Mojang brigadier's CommandNode (host stub, not Mojang's code).
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's part of the line; returns the argument value (or null for a literal). */
    public abstract Object parse(StringReader reader) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; one with the same name is merged (its children added, its command kept if set). */
    public void addChild(CommandNode<S> node) {
        // A RootCommandNode is accepted as a child here; brigadier throws
        // UnsupportedOperationException for one.
        CommandNode<S> old = children.get(node.getName());
        if (old == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) old.command = node.getCommand();
        for (CommandNode<S> child : node.getChildren()) old.addChild(child);
    }
}
