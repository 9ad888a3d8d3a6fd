// Stand-in for NeoForge 1.21.1's IMenuTypeExtension (host stub, not the game's code).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Menu types whose client side is built with the extra data the server writes on opening. */
public interface IMenuTypeExtension<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(Factory<T> factory) {
        return new MenuType<>(factory);
    }

    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData);

    @FunctionalInterface
    interface Factory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData);
    }
}
