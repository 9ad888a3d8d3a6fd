/*
 * Registers the mod's seven blocks in the glaidens_typography namespace through one
 * DeferredRegister. Each block is built by its supplier only when registration runs, so the
 * holders can be referenced early but hold no block before then. The five machines share one
 * property set from machine(). The sheet pile and stamp pad have their own, weaker settings.
 */
package solvitor.init;

import solvitor.block.ComposingCaseBlock;
import solvitor.block.DieCutterBlock;
import solvitor.block.EtchingTableBlock;
import solvitor.block.PrintingPressBlock;
import solvitor.block.SheetPileBlock;
import solvitor.block.StampPadBlock;
import solvitor.block.TypewriterBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block registry. Each holder is also the Holder<Block> that ModItems makes the block's item from;
 * the sheet pile has no item and the stamp pad has its own.
 */
public class ModBlocks {
    /**
     * The names passed to register become the block ids in this namespace.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("glaidens_typography");

    /**
     * The machines are smaller than their block space or open-sided, so none of them hides the
     * faces behind it.
     */
    public static final DeferredBlock<TypewriterBlock> TYPEWRITER =
            BLOCKS.register("typewriter", () -> new TypewriterBlock(machine()));

    public static final DeferredBlock<ComposingCaseBlock> COMPOSING_CASE =
            BLOCKS.register("composing_case", () -> new ComposingCaseBlock(machine()));

    public static final DeferredBlock<DieCutterBlock> DIE_CUTTER =
            BLOCKS.register("die_cutter", () -> new DieCutterBlock(machine()));

    public static final DeferredBlock<PrintingPressBlock> PRINTING_PRESS =
            BLOCKS.register("printing_press", () -> new PrintingPressBlock(machine()));

    public static final DeferredBlock<EtchingTableBlock> ETCHING_TABLE =
            BLOCKS.register("etching_table", () -> new EtchingTableBlock(machine()));

    /** Loose paper: quick to break, and its sheets drop from onRemove. */
    public static final DeferredBlock<SheetPileBlock> SHEET_PILE =
            BLOCKS.register("sheet_pile", () -> new SheetPileBlock(BlockBehaviour.Properties.of()
                    .strength(0.2F).noOcclusion()));

    /**
     * Stamp pad: strength 0.5, between the paper and the machines, and also non-occluding.
     */
    public static final DeferredBlock<StampPadBlock> STAMP_PAD =
            BLOCKS.register("stamp_pad", () -> new StampPadBlock(BlockBehaviour.Properties.of()
                    .strength(0.5F).noOcclusion()));

    /**
     * Each call returns a new Properties, so no two machines share one object. strength 2.0 sets
     * both hardness and blast resistance.
     */
    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.of().strength(2.0F).noOcclusion();
    }
}
