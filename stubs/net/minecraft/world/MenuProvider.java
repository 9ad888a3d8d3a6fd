// Stand-in for Minecraft 1.21.1's MenuProvider (host stub, not the game's code).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
