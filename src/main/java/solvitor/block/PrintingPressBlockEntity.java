package solvitor.block;

import solvitor.image.ImageStore;
import solvitor.init.ModBlockEntities;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.init.ModSounds;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;
import solvitor.item.FormeItem;
import solvitor.item.InkTools;
import solvitor.network.SheetTarget;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;
import solvitor.page.Tile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The press's inventory: a forme, a sheet to overprint, paper, mono ink and
 * process ink, plus a four-slot output tray. Ink is kept on the slab as a
 * count of sheets the current sac will still print.
 */
public class PrintingPressBlockEntity extends SyncedBlockEntity {

    /**
     * The tray is slots 5 to 8 (OUT plus OUT_SLOTS); insert() and accepts() never put anything
     * there from outside.
     */
    public static final int FORME = 0, SHEET = 1, PAPER = 2, INK = 3,
            PROCESS = 4, OUT = 5, OUT_SLOTS = 4, SLOTS = 9;
    /**
     * The same figure applies to mono and process ink: one sac or dye prints 8 sheets.
     */
    public static final int INK_PER_SAC = 8;
    /**
     * 12 ticks is also the full animation length (DOWN 5 + HOLD 1 + UP 6), so a new pull never
     * cuts the platen short.
     */
    public static final int PULL_COOLDOWN = 12;

    public enum PullResult {
        PRINTED,
        NO_FORME,
        EMPTY_FORME,
        NO_INK,
        NO_PROCESS_INK,
        NO_PAPER,
        TRAY_FULL,
        TOO_SOON
    }

    private final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override public void setItem(int slot, ItemStack stack) {
            // Only the forme slot resets the tile counter. loadAdditional writes through
            // getItems(), which skips this override, so a loaded nextTile survives.
            if (slot == FORME) nextTile = 0; // a new plate starts at its top-left tile
            super.setItem(slot, stack);
        }
        @Override public int getMaxStackSize() {
            // Forme and sheet are capped at 1 by limit(), not by this method.
            return 64; // per-slot caps live in limit()
        }
        /** Slot-aware acceptance, so automation and shift-clicking follow accepts(). */
        @Override public boolean canPlaceItem(int slot, ItemStack stack) {
            return accepts(slot, stack);
        }
    };
    private int ink;            // mono sheets this sac will still ink
    private int inkColor = Page.INK_BLACK;
    private int process;        // CMYK sheets left on the current process sac
    private int nextTile;       // poster plates: which tile the NEXT pull prints
    /**
     * Half of MIN_VALUE lets now - lastPull stay positive without overflowing, so the first pull
     * is never TOO_SOON.
     */
    private long lastPull = Long.MIN_VALUE / 2;

    public static final int PULL_EVENT = 1;

    @Override
    public boolean triggerEvent(int id, int param) {
        if (id == PULL_EVENT) {
            if (level != null) pullStart = level.getGameTime();
            return true;
        }
        return super.triggerEvent(id, param);
    }

    // The pull's timeline, in ticks: the platen drops, holds, rises back.
    // Animation only.
    private static final float DOWN = 5, HOLD = 1, UP = 6;
    /**
     * Starts far in the past so that pressAmount() reads 0 (at rest) until a pull event arrives.
     */
    private long pullStart = Long.MIN_VALUE / 2;

    /** 0 = at rest, 1 = fully pressed. Purely client-side animation state. */
    public float pressAmount(float partialTick) {
        if (level == null) return 0;
        float t = (level.getGameTime() - pullStart) + partialTick;
        if (t < 0 || t >= DOWN + HOLD + UP) return 0;
        // A ramp down over 5 ticks, a hold for 1, a ramp up over 6. For example, t=2.5 gives 0.5,
        // t=5.5 gives 1 and t=9 gives 1 - 3/6 = 0.5.
        float x = t < DOWN ? t / DOWN : t < DOWN + HOLD ? 1 : 1 - (t - DOWN - HOLD) / UP;
        return x * x * (3 - 2 * x); // smoothstep
    }

    public PrintingPressBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PRINTING_PRESS.get(), pos, state);
        // Every container change calls sync(). Direct grow/shrink calls do not, which is why they
        // are followed by items.setChanged().
        items.addListener(c -> sync());
    }

    public SimpleContainer items() {
        return items;
    }

    public static boolean accepts(int slot, ItemStack stack) {
        return switch (slot) {
            case FORME -> stack.is(ModItems.FORME.get()) || stack.is(ModItems.CLICHE.get());
            // A blank sticker slip goes to PAPER and never to SHEET, so each typed sheet has
            // exactly one slot it fits.
            case SHEET -> stack.is(ModItems.TYPED_SHEET.get()) && !blankSticker(stack);
            case PAPER -> stack.is(Items.PAPER) || blankSticker(stack);
            case INK -> isInk(stack);
            case PROCESS -> stack.is(ModItems.PROCESS_INKS.get());
            default -> false; // the tray takes nothing from outside it
        };
    }

    /** An empty sticker slip rides with the plain paper stack. */
    public static boolean blankSticker(ItemStack stack) {
        if (!stack.is(ModItems.TYPED_SHEET.get())) return false;
        PageData page = SheetTarget.pageOf(stack);
        // Blankness is judged after withKind(0), so only the content decides it, not the kind.
        return page.isSticker() && page.withKind(PageData.PLAIN).isBlank();
    }

    /** Ink sacs and any dye. */
    public static boolean isInk(ItemStack stack) {
        return stack.is(Items.INK_SAC) || stack.getItem() instanceof DyeItem;
    }

    public static int inkOf(ItemStack stack) {
        // Ink sacs use the same default colour the slab starts with, so a sac never counts as a
        // recolour of a fresh press.
        return stack.getItem() instanceof DyeItem dye
                ? InkTools.inkForDye(dye.getDyeColor()) : Page.INK_BLACK;
    }

    public static int limit(int slot) {
        // Forme and sheet are one at a time.
        return slot == FORME || slot == SHEET ? 1 : 64;
    }

    public ItemStack forme() { return items.getItem(FORME); }
    public ItemStack sheet() { return items.getItem(SHEET); }
    public int paper() { return items.getItem(PAPER).getCount(); }
    public int slabInk() { return ink; }
    public int slabProcess() { return process; }
    /** The colour the press is currently inked with, for the gauge. */
    public int inkColor() {
        ItemStack stack = items.getItem(INK);
        return stack.isEmpty() ? inkColor : inkOf(stack);
    }

    /** Sheets the slab and the ink slot will still print; a different-coloured sac discards the slab. */
    public int inkLeft() {
        ItemStack stack = items.getItem(INK);
        // A different colour in the slot zeroes the slab on the next pull, so the slab doesn't
        // count here. Example: 3 black left and 2 red dyes gives 16; with 2 black sacs it gives
        // 19.
        int slab = !stack.isEmpty() && inkOf(stack) != inkColor ? 0 : ink;
        return slab + stack.getCount() * INK_PER_SAC;
    }

    /** Sheets the process ink will still print. */
    public int processLeft() {
        return process + items.getItem(PROCESS).getCount() * INK_PER_SAC;
    }

    /** Fills the first compatible slot with as many as fit; returns how many went in. */
    public int insert(ItemStack held) {
        // Stops before OUT, so the tray is never filled by hand or automation.
        for (int slot = 0; slot < OUT; slot++) {
            if (!accepts(slot, held)) continue;
            ItemStack in = items.getItem(slot);
            int room = limit(slot) - in.getCount();
            // Each item type has a single slot, so a mismatched stack there means nothing fits.
            if (room <= 0 || (!in.isEmpty() && !ItemStack.isSameItemSameComponents(in, held))) continue;
            int n = Math.min(room, held.getCount());
            // held is not shrunk here; the caller must take n off it.
            if (in.isEmpty()) items.setItem(slot, held.copyWithCount(n));
            else in.grow(n);
            items.setChanged();
            return n;
        }
        return 0;
    }

    /** The poster plate in the forme slot, or null when the forme is anything else. */
    public ClicheData posterPlate() {
        ClicheData data = ClicheItem.data(forme());
        return data != null && data.poster() ? data : null;
    }

    /** The tile the next pull would print, or NONE off a poster plate. */
    public Tile currentTile() {
        ClicheData data = posterPlate();
        if (data == null) return Tile.NONE;
        // A count of at least 1 keeps floorMod's modulus nonzero.
        int count = Math.max(1, data.w() * data.h());
        // Tiles run row-major and wrap. On a 3x2 plate, nextTile 7 gives slot 1: column 1, row 0.
        int slot = Math.floorMod(nextTile, count);
        return new Tile(data.id(), data.w(), data.h(), slot % data.w(), slot / data.w());
    }

    /** What the forme would print, recomputed rather than stored. */
    public PageData page() {
        ItemStack forme = forme();
        ClicheData data = ClicheItem.data(forme);
        if (data == null) return FormeItem.page(forme);
        // One tile of a poster plate at a time.
        if (data.poster()) return PageData.EMPTY.withTile(currentTile());
        // Other plates print their image centred on the page.
        PlacedImage image = new PlacedImage(data.id(), (Page.COLS - data.w()) / 2, (Page.ROWS - data.h()) / 2, data.w(), data.h());
        return PageData.sanitized(List.of(), Page.INK_BLACK, List.of(image));
    }

    public boolean overprinting() {
        // With a poster plate, any sheet in SHEET is ignored and paper is used instead.
        return posterPlate() == null && !sheet().isEmpty(); // poster mode has no sheet to overprint
    }

    /** What the press would do with the current tray — the pull's verdict, read without pulling. */
    public PullResult check() {
        if (forme().isEmpty()) return PullResult.NO_FORME;
        if (page().isBlank()) return PullResult.EMPTY_FORME; // nothing would be printed
        if (inkLeft() <= 0) return PullResult.NO_INK;
        // Overprinting uses the sheet in place of paper.
        if (!overprinting() && paper() <= 0) return PullResult.NO_PAPER;
        return PullResult.PRINTED;
    }

    /** Whether the page uses any colour image, tiled or placed. */
    private boolean needsProcess(MinecraftServer server, PageData page) {
        if (page.tile().present()
                && ImageStore.isColour(server, page.tile().imageId())) return true;
        for (PlacedImage image : page.images())
            if (ImageStore.isColour(server, image.id())) return true;
        return false;
    }

    /** A tray slot that can stack the print, else an empty one, else -1. */
    private int traySlot(ItemStack print) {
        for (int i = OUT; i < SLOTS; i++) {
            ItemStack existing = items.getItem(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, print)
                    && existing.getCount() < existing.getMaxStackSize()) return i;
        }
        for (int i = OUT; i < SLOTS; i++) if (items.getItem(i).isEmpty()) return i;
        return -1;
    }

    public PullResult pull() {
        // Clients never print. They only get the animation through the block event.
        if (level == null || level.isClientSide || level.getServer() == null) return PullResult.TOO_SOON;
        long now = level.getGameTime();
        // lastPull, the sound and the animation are set before check(), so a failed pull still
        // starts the cooldown.
        if (now - lastPull < PULL_COOLDOWN) return PullResult.TOO_SOON;
        lastPull = now;
        level.playSound(null, worldPosition, ModSounds.PRESS_PULL.get(), SoundSource.BLOCKS, 0.9f, 1.0f);
        level.blockEvent(worldPosition, getBlockState().getBlock(), PULL_EVENT, 0); // start the press animation on clients

        PullResult outcome = check();
        if (outcome != PullResult.PRINTED) return outcome;
        // Uses the ink slot's colour when it is filled, matching the recolour rule applied below.
        PageData page = page().withInk(inkColor());
        boolean colour = needsProcess(level.getServer(), page);
        if (colour && processLeft() <= 0) return PullResult.NO_PROCESS_INK;

        // Build the output BEFORE consuming anything: a full tray cancels free.
        boolean over = overprinting();
        // Overprinting lays the new page over the sheet's own page. A blank sticker slip gives a
        // print of kind 1.
        PageData out = over ? sheet().getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY).overprint(page)
                : blankSticker(items.getItem(PAPER)) ? page.withKind(PageData.STICKER) : page;
        ItemStack print = new ItemStack(ModItems.TYPED_SHEET.get());
        print.set(ModDataComponents.PAGE.get(), out);
        int slot = traySlot(print);
        if (slot < 0) return PullResult.TRAY_FULL;

        ItemStack inkStack = items.getItem(INK);
        // Any sheets left on the slab in the old colour are discarded.
        if (!inkStack.isEmpty() && inkOf(inkStack) != inkColor) ink = 0; // the new sac recolours the slab
        // check() ensured inkLeft() > 0, so when the slab is dry the ink slot is non-empty here.
        if (ink <= 0) {
            inkColor = inkOf(inkStack);
            inkStack.shrink(1);
            ink = INK_PER_SAC;
            level.playSound(null, worldPosition, ModSounds.PRESS_INK.get(), SoundSource.BLOCKS, 0.7f, 1.0f);
        }
        ink--;
        if (colour) {
            // The processLeft() check above guarantees a sac is present when the slab is dry.
            if (process <= 0) {
                items.getItem(PROCESS).shrink(1);
                process = INK_PER_SAC;
            }
            process--;
        }
        // The overprinted sheet becomes the print. Clearing SHEET does not reset nextTile.
        if (over) items.setItem(SHEET, ItemStack.EMPTY);
        else items.getItem(PAPER).shrink(1);
        // The forme has not been touched, so posterPlate() still describes the plate that printed.
        if (posterPlate() != null) nextTile++; // next pull, next tile
        ItemStack tray = items.getItem(slot);
        if (tray.isEmpty()) items.setItem(slot, print); else tray.grow(1);
        items.setChanged();
        level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 0.9f);
        return outcome;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The true flag writes "Items" even when every slot is empty, so saved data always takes
        // the list path in loadAdditional.
        ContainerHelper.saveAllItems(tag, items.getItems(), true, registries);
        tag.putInt("ink", ink);
        tag.putInt("ink_color", inkColor);
        tag.putInt("process", process);
        tag.putInt("next_tile", nextTile);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Read the tile before touching the slots, and fall back to the
        // older per-slot tags when there is no "Items" list.
        int tile = Math.max(0, tag.getInt("next_tile"));
        // Clear every slot first: loadAllItems fills only the slots listed, and stale stacks would
        // otherwise remain.
        for (int i = 0; i < SLOTS; i++) items.getItems().set(i, ItemStack.EMPTY);
        if (tag.contains("Items")) {
            ContainerHelper.loadAllItems(tag, items.getItems(), registries);
        } else {
            items.getItems().set(FORME, getStack(tag, "forme", registries));
            items.getItems().set(SHEET, getStack(tag, "sheet", registries));
            // Clamped to a single paper stack, 0 to 64.
            int paper = Math.max(0, Math.min(64, tag.getInt("paper")));
            if (paper > 0) items.getItems().set(PAPER, new ItemStack(Items.PAPER, paper));
        }
        ink = Math.max(0, tag.getInt("ink"));
        // A missing key must not read as 0, which is a different colour from the default.
        inkColor = tag.contains("ink_color") ? tag.getInt("ink_color") : Page.INK_BLACK;
        process = Math.max(0, tag.getInt("process"));
        nextTile = tile;
    }

}
