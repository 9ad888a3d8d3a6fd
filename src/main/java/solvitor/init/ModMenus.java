/*
 * Registers the menu types for the die cutter and the printing press.
 */
package solvitor.init;

import solvitor.block.DieCutterMenu;
import solvitor.block.PressMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "glaidens_typography");

    /**
     * IMenuTypeExtension.create takes a factory that also receives the buffer sent when the menu
     * opens, so the client can build the menu with extra data from the server.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DieCutterMenu>> DIE_CUTTER =
            MENUS.register("die_cutter", () -> IMenuTypeExtension.create(DieCutterMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PressMenu>> PRESS =
            MENUS.register("printing_press", () -> IMenuTypeExtension.create(PressMenu::new));
}
