// Stand-in for Minecraft 1.21.1's StateDefinition (host stub, not the game's code).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * The properties of an owner (a block) and its states. Each combination of values has exactly one
 * state object, made when first asked for, so states compare by identity as in the game.
 */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S any;

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties) first.put(p, p.getPossibleValues().iterator().next());
        this.any = state(first);
    }

    public S any() { return any; }
    public Collection<Property<?>> getProperties() { return properties; }

    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The one state with exactly these values. */
    public S state(Map<Property<?>, Comparable<?>> values) {
        // States are made on first request and any map is accepted, even with values outside the
        // properties; the game builds every valid combination up front.
        return states.computeIfAbsent(Map.copyOf(values), v -> factory.apply(owner, v));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                for (Property<?> q : properties)
                    if (q.getName().equals(p.getName())) throw new IllegalArgumentException("Duplicate property " + p.getName());
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
