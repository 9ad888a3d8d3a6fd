// Stand-in for Minecraft 1.21.1's MenuScreens (host stub, not the game's code).
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen for each menu type, as registered through RegisterMenuScreensEvent. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null)
            throw new IllegalStateException("Duplicate registration for " + type);
    }

    public static boolean has(MenuType<?> type) {
        return SCREENS.containsKey(type);
    }

    /**
     * Opens the screen for a menu the server opened: the client's menu (already in
     * player.containerMenu when its id matches, else made from the type) and its screen.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft mc, int id, Component title) {
        ScreenConstructor ctor = SCREENS.get(type);
        // A type with no registered screen is skipped silently here, where the game logs a
        // warning.
        if (ctor == null || mc.player == null) return;
        ctor.fromPacket(title, type, mc, id);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);

        @SuppressWarnings("unchecked")
        default void fromPacket(Component title, MenuType<T> type, Minecraft mc, int id) {
            AbstractContainerMenu open = mc.player.containerMenu;
            // Reuses the open menu when its id matches; the game always makes a new menu from the
            // type.
            T menu = open != null && open.containerId == id ? (T) open : type.create(id, mc.player.getInventory());
            U screen = create(menu, mc.player.getInventory(), title);
            mc.player.containerMenu = screen.getMenu();
            mc.setScreen(screen);
        }
    }
}
