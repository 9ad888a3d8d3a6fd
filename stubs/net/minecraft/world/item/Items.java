// Stand-in for Minecraft 1.21.1's Items (host stub, not the game's code).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod and the host name, registered under "minecraft:" when this class loads. */
public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item SPONGE = register("sponge", new Item(new Item.Properties()));
    public static final Item WET_SPONGE = register("wet_sponge", new Item(new Item.Properties()));
    public static final Item INK_SAC = register("ink_sac", new Item(new Item.Properties()));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)));
    public static final Item BLUE_DYE = dye(DyeColor.BLUE);
    public static final Item RED_DYE = dye(DyeColor.RED);

    private static Item dye(DyeColor color) {
        return register(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }

    /** Loads this class (registering the items). */
    public static void bootstrap() {}
}
