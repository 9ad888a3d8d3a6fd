// Stand-in for Mojang brigadier's RootCommandNode (host stub, not Mojang's code).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override public String getName() { return ""; }
    @Override public Object parse(StringReader reader) { return null; }
}
