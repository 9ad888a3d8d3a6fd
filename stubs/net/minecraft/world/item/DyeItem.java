// Stand-in for Minecraft 1.21.1's DyeItem (host stub, not the game's code).
package net.minecraft.world.item;

/**
 * Minecraft's DyeItem also dyes sheep and signs.
 */
public class DyeItem extends Item {
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
    }

    public DyeColor getDyeColor() { return dyeColor; }
}
