/*
 * Builds one world that holds every kind of saved state, snapshots what the live objects report,
 * calls restart(), and compares each block entity, entity, inventory slot and stored image against
 * that snapshot. The world has a typewriter mid-page, a press after a pull, a seated composing
 * case, a set die cutter, an etched plate, a worn stamp pad, a sheet pile, a poster, a turned
 * sticker, inked items and an upload record. A second test feeds hand-built NBT with out-of-range
 * or legacy keys straight into BlockEntity.loadStatic and checks that every value is clamped or
 * defaulted. Block entities must be fetched again after restart(), because the old references
 * belong to the world from before it.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import solvitor.block.ComposingCaseBlockEntity;
import solvitor.block.DieCutterBlockEntity;
import solvitor.block.EtchingTableBlock;
import solvitor.block.EtchingTableBlockEntity;
import solvitor.block.PrintingPressBlockEntity;
import solvitor.block.SheetPileBlock;
import solvitor.block.SheetPileBlockEntity;
import solvitor.block.StampPadBlockEntity;
import solvitor.block.TypewriterBlock;
import solvitor.block.TypewriterBlockEntity;
import solvitor.entity.PosterEntity;
import solvitor.entity.StickerEntity;
import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.image.UploadLimits;
import solvitor.init.ModItems;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;
import solvitor.item.InkTools;
import solvitor.item.SheetItem;
import solvitor.item.StampInk;
import solvitor.network.SheetTarget;
import solvitor.page.Layer;
import solvitor.page.PageData;
import solvitor.page.PagePaint;
import solvitor.page.PlacedImage;
import solvitor.page.StampMark;
import solvitor.page.Stroke;
import solvitor.page.Tile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J24: what the player built and holds comes back after the world is saved and loaded again. */
class SaveLoadTest extends Play {
    /**
     * Wraps a page in a typed-sheet item so it can be held, placed or added to the inventory.
     */
    private static ItemStack sheet(PageData page) {
        ItemStack s = new ItemStack(ModItems.TYPED_SHEET.get());
        SheetItem.setPage(s, page);
        return s;
    }

    @Test
    void everythingComesBackAfterARestart() {
        // Sized as the pixel count divided by eight, 256 × 128 / 8 = 4096 bytes, for the bitmap
        // format used in the next lines.
        byte[] pixels = new byte[256 * 128 / 8];
        // The byte cast wraps i * 7, so neighbouring bytes differ and the array comparison after
        // the restart would catch any shift, truncation or zero fill.
        for (int i = 0; i < pixels.length; i++) pixels[i] = (byte) (i * 7);
        int pic = ImageStore.add(host.server, new StoredImage(256, 128, StoredImage.FORMAT_BITMAP, pixels));
        // Fills every part a page can carry, reusing the one stored picture for the image, stamp
        // and tile, so comparing this page after the round trip covers each field at once.
        PageData rich = PageData.sanitized(List.of("Ab", "Cd"), 0x112233, List.of(new PlacedImage(pic, 1, 2, 3, 2)),
                List.of(5), List.of("b"), List.of(new Stroke(0xFF0000, List.of(Stroke.pack(10, 10), Stroke.pack(40, 50)))),
                List.of(new StampMark(pic, 340, 200, 15, 0x00FF00, 7, 0)),
                List.of(Layer.of(PageData.EMPTY.withLines(List.of("Zz")).withInk(0xFF0000))), new Tile(pic, 2, 1, 1, 0),
                List.of(), 0, List.of(PagePaint.COLS * PagePaint.ROWS - 10, 0, 10, 0xFF3366CC));
        // Guards the test itself: sanitized could drop a part, and an empty part would let the
        // later equality pass without proving anything.
        assertTrue(rich.tile().present() && !rich.paint().isEmpty() && !rich.layers().isEmpty() && !rich.strokes().isEmpty()
                && !rich.stamps().isEmpty() && !rich.images().isEmpty() && !rich.marks().isEmpty());

        // Typewriter: ribbon, a typed sheet, two keys typed on its screen.
        BlockPos tw = base, press = base.offset(2, 0, 0), kase = base.offset(-2, 0, 0), cutter = base.offset(2, 0, -2),
                table = base.offset(-2, 0, -2), pad = base.offset(0, 0, -2), pile = base.offset(1, 0, -1), wall = base.offset(0, 0, -4);
        place(ModItems.TYPEWRITER.get(), tw);
        // Ribbon first, then an old sheet, then an empty hand; the ribbon's ink differs from the
        // sheet's, which is what pushes the typed text into a layer.
        for (ItemStack s : List.of(new ItemStack(ModItems.RIBBON.get()), sheet(PageData.EMPTY.withLines(List.of("Old")).withInk(0x123456)), ItemStack.EMPTY)) {
            hold(s);
            useOn(tw);
        }
        // Two keystrokes: after the restart the cursor is expected at row 1, column 2, and the
        // ribbon is expected to carry 2 points of wear, one per character.
        type("Hi");
        key(GLFW.GLFW_KEY_ESCAPE);
        // Press: a poster plate, paper and a red dye clicked in, then one pull.
        place(ModItems.PRINTING_PRESS.get(), press);
        // Five sheets of paper and one pull leave 4 on the press, the count checked after the
        // restart.
        for (ItemStack s : List.of(ClicheItem.of(new ClicheData(pic, 2, 1, ClicheData.POSTER)), new ItemStack(Items.PAPER, 5), new ItemStack(Items.RED_DYE))) {
            hold(s);
            useOn(press);
        }
        ((PrintingPressBlockEntity) world().getBlockEntity(press)).pull();
        // Composing case: fount, forme and cliché seated.
        place(ModItems.COMPOSING_CASE.get(), kase);
        ItemStack forme = new ItemStack(ModItems.FORME.get());
        SheetItem.setPage(forme, PageData.EMPTY.withLines(List.of("Set")));
        // Kept as the reference stacks; each is held as a copy so that using it on the case cannot
        // change the stack later compared with what the case gives back.
        List<ItemStack> seated = List.of(new ItemStack(ModItems.TYPE_FOUNT.get()), forme, ClicheItem.of(new ClicheData(pic, 2, 2)));
        for (ItemStack s : seated) {
            hold(s.copy());
            useOn(kase);
        }
        // Die cutter: grid mode, three columns, chosen on its screen.
        place(ModItems.DIE_CUTTER.get(), cutter);
        hold(ItemStack.EMPTY);
        useOn(cutter);
        // Both clicks go to the open menu by its container id, the same path the screen's buttons
        // take to the server.
        for (int button : new int[]{2, 11}) host.mc.gameMode.handleInventoryButtonClick(me().containerMenu.containerId, button);
        key(GLFW.GLFW_KEY_ESCAPE);
        // Etching table: a plate put on, then etched.
        place(ModItems.ETCHING_TABLE.get(), table);
        hold(new ItemStack(ModItems.METAL_PLATE.get()));
        useOn(table);
        ((EtchingTableBlockEntity) world().getBlockEntity(table)).etch(new ClicheData(pic, 1, 1));
        // Stamp pad placed with its colour and wear; a carved stamp inked on it.
        ItemStack padItem = new ItemStack(ModItems.STAMP_PAD.get());
        InkTools.setInkColor(padItem, 0x3366CC);
        // Damage 10 on the item becomes 54 uses on the placed pad, and the one inking below brings
        // it to the 53 checked after the restart.
        padItem.setDamageValue(10);
        hold(padItem);
        // Used on the block under pad so the placed pad lands at pad itself.
        useOn(pad.below());
        ItemStack stamp = new ItemStack(ModItems.STAMP.get());
        InkTools.setStampDesign(stamp, pic);
        hold(stamp);
        useOn(pad);
        // Copied now because the next hold replaces the main hand; this copy is the stack that
        // goes back into inventory slot 0.
        ItemStack inked = sp().getMainHandItem().copy();
        // A pile of two sheets; a poster and a turned sticker on a wall.
        sneak(true);
        for (String t : List.of("P1", "P2")) {
            hold(sheet(PageData.EMPTY.withLines(List.of(t))));
            useOn(t.equals("P1") ? pile.below() : pile);
        }
        sneak(false);
        place(Blocks.STONE, wall);
        hold(sheet(rich));
        useOn(wall, Direction.SOUTH);
        hold(sheet(PageData.EMPTY.withKind(PageData.STICKER).withLines(List.of("Stk"))));
        // With this modifier set, one scroll step turns the held sticker before it is placed, and
        // the test expects an angle of 15 after loading; the modifier is then cleared so later
        // input is plain.
        host.mc.keyboardHandler.setModifiers(false, true);
        host.mc.mouseHandler.scroll(1);
        host.mc.keyboardHandler.setModifiers(false, false);
        useOn(wall, Direction.UP);
        // Item components in the inventory, and one more upload on the player's record.
        ItemStack can = new ItemStack(ModItems.SPRAY_CAN.get());
        InkTools.setInkColor(can, 0xABCDEF);
        can.setDamageValue(3);
        // Added in this order they land in slots 0 to 3, which the slot checks after the restart
        // rely on: the inked stamp in 0 and the rich sheet in 3.
        for (ItemStack s : List.of(inked, can, ClicheItem.of(new ClicheData(pic, 3, 2)), sheet(rich))) sp().addItem(s);
        UploadLimits.record(sp());
        // Reads the player's upload count without an accessor by raising the per-player limit from
        // 1 until refuse lets one more upload through, then returning n − 1. For example, with 2
        // uploads recorded, limits 1 and 2 refuse and 3 allows, so the result is 2; the limit is
        // then set back to 0.
        IntSupplier uploads = () -> {
            int n = 1;
            for (; ; n++) {
                TypographyConfig.MAX_IMAGES_PER_PLAYER.set(n);
                if (!UploadLimits.refuse(sp(), 1)) break;
            }
            TypographyConfig.MAX_IMAGES_PER_PLAYER.set(0);
            return n - 1;
        };
        int recorded = uploads.getAsInt();
        // One tick so the actions above settle before the snapshot is taken.
        tick(1);

        TypewriterBlockEntity t = (TypewriterBlockEntity) world().getBlockEntity(tw);
        PageData typed = t.page();
        // The ribbon's ink differs from the sheet's, so the typed line lies in a layer of its own.
        assertEquals(List.of("Old"), typed.lines());
        assertEquals(List.of("", "Hi"), typed.layers().get(0).lines());
        // The inventory, forme and print are copied now because restart() replaces the player and
        // block entities these stacks live in.
        List<ItemStack> inv = new ArrayList<>();
        for (int i = 0; i < sp().getInventory().getContainerSize(); i++) inv.add(sp().getInventory().getItem(i).copy());
        ItemStack formeOut = ((PrintingPressBlockEntity) world().getBlockEntity(press)).forme().copy();
        ItemStack print = ((PrintingPressBlockEntity) world().getBlockEntity(press)).items().getItem(PrintingPressBlockEntity.OUT).copy();

        restart();

        // Fetched again, because t still points at the block entity of the world from before the
        // restart.
        t = (TypewriterBlockEntity) world().getBlockEntity(tw);
        assertEquals(typed, t.page());
        assertEquals(2, t.ribbon().getDamageValue());
        assertEquals(List.of(1, 2), List.of(t.row(), t.col()));
        assertTrue(world().getBlockState(tw).getValue(TypewriterBlock.SHEET));

        PrintingPressBlockEntity p = (PrintingPressBlockEntity) world().getBlockEntity(press);
        // ItemStack.matches compares item, count and components, so a lost data component fails
        // here.
        assertTrue(ItemStack.matches(formeOut, p.forme()));
        assertTrue(ItemStack.matches(print, p.items().getItem(PrintingPressBlockEntity.OUT)));
        // Paper 4 is the five sheets less one pull, the ink colour comes from the red dye, and the
        // current tile's x of 1 is where the one pull left the plate.
        assertEquals(List.of(4, 7, InkTools.inkForDye(DyeColor.RED), 1),
                List.of(p.paper(), p.slabInk(), p.inkColor(), p.currentTile().x()));

        ComposingCaseBlockEntity c = (ComposingCaseBlockEntity) world().getBlockEntity(kase);
        List<ItemStack> back = List.of(c.fount(), c.forme(), c.cliche());
        for (int i = 0; i < 3; i++) assertTrue(ItemStack.matches(seated.get(i), back.get(i)), "case slot " + i);

        DieCutterBlockEntity d = (DieCutterBlockEntity) world().getBlockEntity(cutter);
        // The grid mode and three columns chosen by the two button clicks, read back through the
        // menu data.
        assertEquals(List.of(2, 3, 2), List.of(d.data.get(1), d.data.get(2), d.data.get(3)));

        assertEquals(new ClicheData(pic, 1, 1), ClicheItem.data(((EtchingTableBlockEntity) world().getBlockEntity(table)).plate()));
        assertTrue(world().getBlockState(table).getValue(EtchingTableBlock.PLATE));

        StampPadBlockEntity s = (StampPadBlockEntity) world().getBlockEntity(pad);
        // The colour comes from the item's ink component, and the 53 uses are as traced where the
        // pad was placed.
        assertEquals(List.of(0x3366CC, 53), List.of(s.color(), s.uses()));

        SheetPileBlockEntity pl = (SheetPileBlockEntity) world().getBlockEntity(pile);
        // The pile keeps its order: the first sheet placed is still first.
        assertEquals(List.of("P1", "P2"), pl.all().stream().map(x -> SheetTarget.pageOf(x).lines().get(0)).toList());
        assertEquals(2, world().getBlockState(pile).getValue(SheetPileBlock.SHEETS));
        // Read on the client, so this also checks that the loaded pile reached the client's copy.
        assertEquals(2, ((SheetPileBlockEntity) client().getBlockEntity(pile)).count());

        // Inflated by 1.5 so the box reaches the entities hanging on the south and top faces of
        // the wall block.
        AABB around = new AABB(wall).inflate(1.5);
        List<PosterEntity> posters = world().getEntitiesOfClass(PosterEntity.class, around);
        assertEquals(1, posters.size());
        assertEquals(rich, SheetTarget.pageOf(posters.get(0).getSheet()));
        assertEquals(Direction.SOUTH, posters.get(0).getDirection());
        List<StickerEntity> stickers = world().getEntitiesOfClass(StickerEntity.class, around);
        assertEquals(1, stickers.size());
        assertEquals(List.of("Stk"), stickers.get(0).page().lines());
        // The turn made with the scroll wheel before placing.
        assertEquals(15f, stickers.get(0).angle());

        for (int i = 0; i < inv.size(); i++)
            assertTrue(ItemStack.matches(inv.get(i), sp().getInventory().getItem(i)), "inventory slot " + i);
        // The inked stamp keeps the pad's colour and the 8 charges from its one inking.
        assertEquals(new StampInk(0x3366CC, 8), InkTools.stampInk(sp().getInventory().getItem(0)));
        assertEquals(pic, InkTools.stampDesign(sp().getInventory().getItem(0)));
        assertEquals(rich, SheetTarget.pageOf(sp().getInventory().getItem(3)));

        assertArrayEquals(pixels, ImageStore.get(host.server, pic).data());
        // A new picture gets an id above the old one, so the id counter was restored with the
        // store and did not start over.
        assertTrue(ImageStore.add(host.server, new StoredImage(8, 8, StoredImage.FORMAT_BITMAP, new byte[8])) > pic);
        // At least the one upload added by record must be counted.
        assertTrue(recorded >= 1);
        // The probe gives the same count after loading, so the player's upload record survived.
        assertEquals(recorded, uploads.getAsInt());
    }

    @Test
    void damagedOrOldSavesLoadWithinLimits() {
        var reg = world().registryAccess();
        // Gives each hand-built tag the block entity's registry id so loadStatic can pick the
        // type; the air state and base position only serve to construct it.
        BiFunction<String, CompoundTag, BlockEntity> load = (id, t) -> {
            t.putString("id", "glaidens_typography:" + id);
            return BlockEntity.loadStatic(base, Blocks.AIR.defaultBlockState(), t, reg);
        };
        CompoundTag tw = new CompoundTag();
        // Row 99, column −5, a 30-character line and a base that is not a page: loading is
        // expected to clamp the row to 21, the column to 0 and the line to 22 characters, and to
        // ignore the bad base.
        tw.putInt("row", 99);
        tw.putInt("col", -5);
        ListTag lines = new ListTag();
        lines.add(StringTag.valueOf("x".repeat(30)));
        tw.put("lines", lines);
        tw.putString("base", "not a page");
        TypewriterBlockEntity t = (TypewriterBlockEntity) load.apply("typewriter", tw);
        assertEquals(List.of(21, 0, 22), List.of(t.row(), t.col(), t.line(0).length()));
        assertEquals(PageData.EMPTY.withLines(List.of("x".repeat(22))), t.page());

        // A press saved before the "Items" list: its forme, sheet and paper under their own keys.
        ItemStack forme = new ItemStack(ModItems.FORME.get());
        SheetItem.setPage(forme, PageData.EMPTY.withLines(List.of("Old")));
        CompoundTag pr = new CompoundTag();
        pr.put("forme", forme.save(reg));
        pr.putInt("paper", 99);
        // Paper 99 is expected to come back as 64 and ink −3 as 0, with the ink colour falling
        // back to the same default the stamp pad gets from an empty tag.
        pr.putInt("ink", -3);
        PrintingPressBlockEntity p = (PrintingPressBlockEntity) load.apply("printing_press", pr);
        assertTrue(ItemStack.matches(forme, p.forme()));
        assertEquals(List.of(64, 0, 0x1E1C1A), List.of(p.paper(), p.slabInk(), p.inkColor()));

        CompoundTag cut = new CompoundTag();
        // An out-of-range mode and a zero column count; the three data values read back must be
        // the in-range 2, 1, 2.
        cut.putInt("mode", 7);
        cut.putInt("cols", 0);
        DieCutterBlockEntity d = (DieCutterBlockEntity) load.apply("die_cutter", cut);
        assertEquals(List.of(2, 1, 2), List.of(d.data.get(1), d.data.get(2), d.data.get(3)));

        // An empty tag stands for a pad saved with nothing; it loads with the default colour and a
        // full MAX_USES.
        StampPadBlockEntity pad = (StampPadBlockEntity) load.apply("stamp_pad", new CompoundTag());
        assertEquals(List.of(0x1E1C1A, StampPadBlockEntity.MAX_USES), List.of(pad.color(), pad.uses()));

        // A page needs its lines; everything else falls back to the empty page's values.
        assertTrue(PageData.CODEC.parse(NbtOps.INSTANCE, new CompoundTag()).result().isEmpty());
        CompoundTag page = new CompoundTag();
        page.put("lines", lines);
        // The codec keeps all 30 characters, so the cut to 22 seen above is done by the
        // typewriter's load and not by the page codec.
        assertEquals(PageData.EMPTY.withLines(List.of("x".repeat(30))), PageData.CODEC.parse(NbtOps.INSTANCE, page).getOrThrow());
    }
}
