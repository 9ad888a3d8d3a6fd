/*
 * Keeps the case's fount, forme and cliche slots and edits the page stored on the seated forme.
 * Each swap method calls sync itself, and each page edit goes through writePage, which writes the
 * PAGE data component onto the forme stack and then syncs. The cliche's image moves onto the forme
 * page as a clamped PlacedImage and can be struck off again, which rebuilds a cliche. All three
 * slots are saved and loaded under the keys fount, forme and cliche.
 */
package solvitor.block;

import solvitor.init.ModBlockEntities;
import solvitor.init.ModDataComponents;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;
import solvitor.item.FormeItem;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ComposingCaseBlockEntity extends SyncedBlockEntity {
    /**
     * Slots start as ItemStack.EMPTY, and isEmpty on these stacks is how the block and the edit
     * methods tell whether a slot is filled.
     */
    private ItemStack fount = ItemStack.EMPTY;
    private ItemStack forme = ItemStack.EMPTY;
    private ItemStack cliche = ItemStack.EMPTY;

    public ComposingCaseBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMPOSING_CASE.get(), pos, state);
    }

    public ItemStack fount() { return fount; }
    public ItemStack forme() { return forme; }
    public ItemStack cliche() { return cliche; }

    /** Replace the fount, returning whatever was seated before. */
    public ItemStack swapFount(ItemStack s) {
        // No merging: the old stack is handed back whole, and passing ItemStack.EMPTY is how the
        // block takes an item out; an empty slot hands back EMPTY.
        ItemStack old = fount;
        fount = s;
        sync();
        return old;
    }

    public ItemStack swapForme(ItemStack s) {
        ItemStack old = forme;
        forme = s;
        sync();
        return old;
    }

    public ItemStack swapCliche(ItemStack s) {
        ItemStack old = cliche;
        cliche = s;
        sync();
        return old;
    }

    /** Set the forme's text; needs both a fount and a forme seated. */
    public boolean setText(java.util.List<String> lines, java.util.List<Integer> styles,
                           java.util.List<String> marks) {
        // Text edits are refused unless both slots are filled, even though only the forme's page
        // is changed.
        if (fount.isEmpty() || forme.isEmpty()) return false;
        writePage(FormeItem.page(forme).withText(lines, styles, marks));
        return true;
    }

    /** Drop the seated cliche block onto the given column and row. */
    public boolean placeCliche(int col, int row) {
        // A null data result or an empty forme rejects the placement, and the cliche slot is left
        // as it was.
        ClicheData d = ClicheItem.data(cliche);
        if (d == null || forme.isEmpty()) return false;
        // Clamped before the limit and overlap checks, so a request that reaches off the field is
        // pulled back onto it rather than refused.
        PlacedImage im = clamp(new PlacedImage(d.id(), col, row, d.w(), d.h()));
        PageData page = FormeItem.page(forme);
        // At most 8 images per forme, none overlapping.
        if (page.images().size() >= PageData.MAX_IMAGES
                || page.images().stream().anyMatch(im::overlaps)) return false;
        List<PlacedImage> images = new ArrayList<>(page.images());
        images.add(im);
        // The cliche is used up only after both checks pass. The slot is cleared without its own
        // sync because writePage syncs right after.
        cliche = ItemStack.EMPTY;
        writePage(page.withImages(images));
        return true;
    }

    /** Re-seat a block that is already on the sheet. */
    public boolean moveImage(int index, int col, int row) {
        if (forme.isEmpty()) return false;
        PageData page = FormeItem.page(forme);
        if (index < 0 || index >= page.images().size()) return false;
        List<PlacedImage> images = new ArrayList<>(page.images());
        // The image is removed before the overlap test so it is never compared with its own old
        // spot. On a clash nothing is written, because images is only a local copy.
        PlacedImage moved = clamp(images.remove(index).movedTo(col, row));
        if (images.stream().anyMatch(moved::overlaps)) return false;
        // Put back at the same index so the order of the page's images is kept.
        images.add(index, moved);
        writePage(page.withImages(images));
        return true;
    }

    /** Strike a block off the sheet; it goes into the empty cliche slot if it can, else it is returned. */
    public ItemStack removeImage(int index) {
        if (forme.isEmpty()) return ItemStack.EMPTY;
        PageData page = FormeItem.page(forme);
        if (index < 0 || index >= page.images().size()) return ItemStack.EMPTY;
        List<PlacedImage> images = new ArrayList<>(page.images());
        PlacedImage im = images.remove(index);
        // A fresh cliche is built from the placement's id, width and height. It goes into the slot
        // when that is free, and then EMPTY is returned; otherwise the caller gets it back to hand
        // out.
        ItemStack block = ClicheItem.of(new ClicheData(im.id(), im.w(), im.h()));
        boolean toSlot = cliche.isEmpty();
        if (toSlot) cliche = block;
        writePage(page.withImages(images));
        return toSlot ? ItemStack.EMPTY : block;
    }

    /** Keep a placement fully on the 22-tile forme field. */
    private static PlacedImage clamp(PlacedImage im) {
        // Example: an image 5 wide asked at column 20 gets min(20, 22 − 5) = 17. Column −3 becomes
        // 0. A width of 30 is cut to 22, which forces column 0.
        int max = 22;
        int w = Math.min(im.w(), max), h = Math.min(im.h(), max);
        return new PlacedImage(im.id(), Math.max(0, Math.min(im.col(), max - w)),
                Math.max(0, Math.min(im.row(), max - h)), w, h);
    }

    private void writePage(PageData page) {
        // The page is set on the stack held in the forme slot itself, and sync then sends the
        // change out.
        forme.set(ModDataComponents.PAGE.get(), page);
        sync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        // These keys must match the ones read back in loadAdditional, or a slot would come back
        // empty after a reload.
        putStack(tag, "fount", fount, lookup);
        putStack(tag, "forme", forme, lookup);
        putStack(tag, "cliche", cliche, lookup);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        fount = getStack(tag, "fount", lookup);
        forme = getStack(tag, "forme", lookup);
        cliche = getStack(tag, "cliche", lookup);
    }
}
