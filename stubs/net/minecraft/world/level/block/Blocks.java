// Stand-in for Minecraft 1.21.1's Blocks (host stub, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks the mod and the host name; STONE is the host world's floor. */
public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().air()));
    /**
     * Default properties here; the game's stone sets a strength and needs a tool to drop.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
        return block;
    }
}
