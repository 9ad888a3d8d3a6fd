// Stand-in for Minecraft 1.21.1's DirectionProperty (host stub, not the game's code).
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, Collection<Direction> values) {
        super(name, Direction.class);
        this.values = List.copyOf(values);
    }

    public static DirectionProperty create(String name, Predicate<Direction> filter) {
        return new DirectionProperty(name, Arrays.stream(Direction.values()).filter(filter).toList());
    }

    @Override public Collection<Direction> getPossibleValues() { return values; }
    @Override public String getName(Direction v) { return v.getName(); }
}
