/*
 * Registers one creative tab with the typewriter as its icon. Its contents are listed in
 * displayItems. Most entries are plain registered items. The sticker sheet and the coloured spray
 * cans are stacks given data before they are added, so the tab offers variants that item
 * registration alone does not.
 */
package solvitor.init;

import solvitor.item.InkTools;
import solvitor.item.SheetItem;
import solvitor.page.PageData;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "glaidens_typography");

    /**
     * The icon is a supplier, so it reads the ModItems holder only when the icon is needed, after
     * registration has filled it.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("typography_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.glaidens_typography"))
                    .icon(() -> new ItemStack(ModItems.TYPEWRITER.get()))
                    .displayItems((params, output) -> {
                        // Entries appear in the tab in the order accept is called.
                        output.accept(ModItems.TYPEWRITER.get());
                        output.accept(ModItems.RIBBON.get());
                        output.accept(ModItems.COMPOSING_CASE.get());
                        output.accept(ModItems.TYPE_FOUNT.get());
                        output.accept(ModItems.FORME.get());
                        output.accept(ModItems.PRINTING_PRESS.get());
                        output.accept(ModItems.DIE_CUTTER.get());
                        output.accept(ModItems.PROCESS_INKS.get());
                        output.accept(ModItems.ETCHING_TABLE.get());
                        output.accept(ModItems.METAL_PLATE.get());
                        output.accept(ModItems.PEN.get());
                        // an empty sheet of page kind 1
                        ItemStack stickers = new ItemStack(ModItems.TYPED_SHEET.get());
                        // Starts from PageData.EMPTY and sets the sticker kind, then stores it on
                        // the stack through SheetItem.setPage, so this stack differs from a bare
                        // typed sheet.
                        SheetItem.setPage(stickers, PageData.EMPTY.withKind(PageData.STICKER));
                        output.accept(stickers);
                        output.accept(ModItems.EMPTY_SPRAY_CAN.get());
                        // Sixteen colour values, each giving its own spray can stack that differs
                        // from the others only by the ink colour stored through
                        // InkTools.setInkColor.
                        for (int colour : new int[]{
                                16053488, 16088606, 13061821, 3847130,
                                16635957, 8439583, 15961002, 4870228,
                                10329495, 1481884, 8991416, 3098040,
                                8015404, 5208598, 13643818, 1579036}) {
                            // A fresh stack is made for each colour, because every accepted stack
                            // is kept as its own tab entry.
                            ItemStack can = new ItemStack(ModItems.SPRAY_CAN.get());
                            InkTools.setInkColor(can, colour);
                            output.accept(can);
                        }
                        output.accept(ModItems.STAMP.get());
                        output.accept(ModItems.STAMP_PAD.get());
                    }).build());
}
