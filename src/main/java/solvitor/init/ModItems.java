/*
 * Registers the mod's items: block items for the machines, plain items, and items whose durability
 * bar serves as a store of ink, characters or uses. The capacities live in constants here or on
 * StampPadBlockEntity, so other code can work with the same numbers that the durability bars show.
 */
package solvitor.init;

import solvitor.block.StampPadBlockEntity;
import solvitor.item.ClicheItem;
import solvitor.item.FormeItem;
import solvitor.item.PenItem;
import solvitor.item.RibbonItem;
import solvitor.item.SheetItem;
import solvitor.item.SprayCanItem;
import solvitor.item.StampItem;
import solvitor.item.StampPadItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Registers under the glaidens_typography namespace; registerSimpleBlockItem gives each block
     * item the name of its block's holder.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("glaidens_typography");

    /** Characters per ribbon, used as its durability. */
    public static final int RIBBON_CHARS = 2000;

    // block items
    public static final DeferredItem<BlockItem> TYPEWRITER =
            ITEMS.registerSimpleBlockItem(ModBlocks.TYPEWRITER);

    public static final DeferredItem<BlockItem> COMPOSING_CASE =
            ITEMS.registerSimpleBlockItem(ModBlocks.COMPOSING_CASE);

    public static final DeferredItem<BlockItem> DIE_CUTTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.DIE_CUTTER);

    public static final DeferredItem<BlockItem> PRINTING_PRESS =
            ITEMS.registerSimpleBlockItem(ModBlocks.PRINTING_PRESS);

    /**
     * stacksTo(1) limits each slot to one fount, the same as for the forme, cliché and stamp
     * below.
     */
    public static final DeferredItem<Item> TYPE_FOUNT =
            ITEMS.register("type_fount", () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<FormeItem> FORME =
            ITEMS.register("forme", () -> new FormeItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<BlockItem> ETCHING_TABLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ETCHING_TABLE);

    public static final DeferredItem<Item> METAL_PLATE =
            ITEMS.register("metal_plate", () -> new Item(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<ClicheItem> CLICHE =
            ITEMS.register("cliche", () -> new ClicheItem(new Item.Properties().stacksTo(1)));

    /** Pen ink capacity, used as its durability. */
    public static final int PEN_INK = 60000;

    /**
     * The empty can stacks to 16, while a filled can has durability and so stacks to one, because
     * Item.Properties.durability also sets the stack size to 1.
     */
    public static final DeferredItem<Item> EMPTY_SPRAY_CAN =
            ITEMS.register("empty_spray_can", () -> new Item(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<SprayCanItem> SPRAY_CAN =
            ITEMS.register("spray_can", () -> new SprayCanItem(new Item.Properties().durability(1600)));

    /**
     * With PEN_INK as its durability, a new pen holds 60000 units of ink.
     */
    public static final DeferredItem<PenItem> PEN =
            ITEMS.register("pen", () -> new PenItem(new Item.Properties().durability(PEN_INK)));

    public static final DeferredItem<StampItem> STAMP =
            ITEMS.register("stamp", () -> new StampItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> PROCESS_INKS =
            ITEMS.register("process_inks", () -> new Item(new Item.Properties().stacksTo(16)));

    /**
     * The stamp pad item places the STAMP_PAD block and takes StampPadBlockEntity.MAX_USES as its
     * durability, so the item and the placed pad count uses on the same scale.
     */
    public static final DeferredItem<StampPadItem> STAMP_PAD =
            ITEMS.register("stamp_pad", () -> new StampPadItem(
                    ModBlocks.STAMP_PAD.get(), new Item.Properties().durability(StampPadBlockEntity.MAX_USES)));

    /**
     * Default properties let sheets stack when their data components match.
     */
    public static final DeferredItem<SheetItem> TYPED_SHEET =
            ITEMS.register("typed_sheet", () -> new SheetItem(new Item.Properties()));

    /**
     * With RIBBON_CHARS as its durability, one ribbon lasts for 2000 characters.
     */
    public static final DeferredItem<RibbonItem> RIBBON =
            ITEMS.register("typewriter_ribbon", () -> new RibbonItem(new Item.Properties()
                    .durability(RIBBON_CHARS)));
}
