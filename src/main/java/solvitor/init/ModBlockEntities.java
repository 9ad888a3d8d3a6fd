/*
 * Registers the mod's block entity types under the glaidens_typography namespace, and binds each
 * type to a single block from ModBlocks. Each type is built lazily in its supplier while
 * BLOCK_ENTITIES registers, so the block holders it reads must already be filled by then.
 * build(null) passes no data-fixer type, so saved block entity data of these types gets no
 * automatic upgrade.
 */
package solvitor.init;

import solvitor.block.ComposingCaseBlockEntity;
import solvitor.block.DieCutterBlockEntity;
import solvitor.block.EtchingTableBlockEntity;
import solvitor.block.PrintingPressBlockEntity;
import solvitor.block.SheetPileBlockEntity;
import solvitor.block.StampPadBlockEntity;
import solvitor.block.TypewriterBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * Nothing here is registered until this register is attached to the mod event bus, and the
     * holders below resolve only after that.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "glaidens_typography");

    /**
     * The constructor reference is the factory the game calls to create the block entity for a
     * position and block state. Only blocks passed to of() may carry this type, and here that is a
     * single block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TypewriterBlockEntity>> TYPEWRITER =
            BLOCK_ENTITIES.register("typewriter", () -> BlockEntityType.Builder.of(
                    TypewriterBlockEntity::new, ModBlocks.TYPEWRITER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComposingCaseBlockEntity>> COMPOSING_CASE =
            BLOCK_ENTITIES.register("composing_case", () -> BlockEntityType.Builder.of(
                    ComposingCaseBlockEntity::new, ModBlocks.COMPOSING_CASE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DieCutterBlockEntity>> DIE_CUTTER =
            BLOCK_ENTITIES.register("die_cutter", () -> BlockEntityType.Builder.of(
                    DieCutterBlockEntity::new, ModBlocks.DIE_CUTTER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrintingPressBlockEntity>> PRINTING_PRESS =
            BLOCK_ENTITIES.register("printing_press", () -> BlockEntityType.Builder.of(
                    PrintingPressBlockEntity::new, ModBlocks.PRINTING_PRESS.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EtchingTableBlockEntity>> ETCHING_TABLE =
            BLOCK_ENTITIES.register("etching_table", () -> BlockEntityType.Builder.of(
                    EtchingTableBlockEntity::new, ModBlocks.ETCHING_TABLE.get()).build(null));

    /**
     * Sheet piles, like every other type here, are valid only on their one matching block, so a
     * block entity placed on any other block is not accepted for this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SheetPileBlockEntity>> SHEET_PILE =
            BLOCK_ENTITIES.register("sheet_pile", () -> BlockEntityType.Builder.of(
                    SheetPileBlockEntity::new, ModBlocks.SHEET_PILE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StampPadBlockEntity>> STAMP_PAD =
            BLOCK_ENTITIES.register("stamp_pad", () -> BlockEntityType.Builder.of(
                    StampPadBlockEntity::new, ModBlocks.STAMP_PAD.get()).build(null));
}
