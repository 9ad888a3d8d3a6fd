// Stand-in for Minecraft 1.21.1's MenuType (host stub, not the game's code).
package net.minecraft.world.inventory;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/** A kind of menu: how the client builds its side from the id, inventory and the server's extra data. */
public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    private final IMenuTypeExtension.Factory<T> factory;

    public MenuType(IMenuTypeExtension.Factory<T> factory) { this.factory = factory; }

    /** The client's menu, made from the extra data the server wrote when it opened the menu. */
    @Override
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }

    public T create(int containerId, Inventory inventory) {
        return create(containerId, inventory, new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY));
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.MENU.getKey(this);
        return key == null ? "MenuType[unregistered]" : key.toString();
    }
}
