/*
 * Opens the mod's client screens by handing a new screen to the game client, keyed by a block
 * position, a sheet target or page data. Only openPinned does real work: for a poster split into
 * tiles it searches nearby poster entities for the other tiles of the same grid, marks which were
 * found and gathers each one's paint, then opens the poster view. A page that is not a tile falls
 * back to openSheet.
 */
package solvitor.client;

/**
 * Client-only screen opening, referenced from menu/block code that must not touch client
 * classes directly on a dedicated server.
 */
public final class ClientProxy {
    private ClientProxy() {
    }

    public static void openTypewriter(net.minecraft.core.BlockPos pos) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new TypewriterScreen(pos));
    }

    public static void openCase(net.minecraft.core.BlockPos pos) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new ComposingCaseScreen(pos));
    }

    public static void openEtching(net.minecraft.core.BlockPos pos) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new EtchingScreen(pos));
    }

    public static void openPen(solvitor.network.SheetTarget target) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new PenScreen(target));
    }

    public static void openScissors(solvitor.network.SheetTarget target) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new ScissorsScreen(target));
    }

    public static void openStamp(solvitor.network.SheetTarget target) {
        net.minecraft.client.Minecraft.getInstance()
                .setScreen(new solvitor.client.StampScreen(target));
    }

    public static void openStampEditor() {
        net.minecraft.client.Minecraft.getInstance()
                .setScreen(new solvitor.client.StampEditorScreen());
    }

    public static void openPinned(solvitor.entity.PosterEntity clicked,
            solvitor.page.PageData data) {
        solvitor.page.Tile t = data.tile();
        if (!t.present()) {
            openSheet(data); // a one-sheet poster is just a page
            return;
        }
        // Gather the loaded neighbouring tiles of the same poster facing the same way;
        // tiles not found stay unmarked.
        boolean[] have = new boolean[t.cols() * t.rows()];
        // Tiles are indexed row by row as y * cols + x, so in a 3-column grid the tile at x=1, y=2
        // sits at index 7.
        have[t.y() * t.cols() + t.x()] = true;
        // Every tile starts with an empty paint list, so tiles that are not found draw no paint;
        // the clicked tile's slot is filled from the page data passed in.
        java.util.List<java.util.List<Integer>> paint = new java.util.ArrayList<>(
                java.util.Collections.nCopies(have.length, java.util.List.of()));
        paint.set(t.y() * t.cols() + t.x(), data.paint());
        // Only posters within 9 blocks of the clicked poster's box on each side are searched, so
        // tiles farther away stay unmarked.
        net.minecraft.world.phys.AABB around = clicked.getBoundingBox().inflate(9);
        // The clicked poster lies inside this box as well, so it is matched again and fills its
        // own slot a second time.
        for (solvitor.entity.PosterEntity p : clicked.level()
                .getEntitiesOfClass(solvitor.entity.PosterEntity.class, around)) {
            if (p.getDirection() != clicked.getDirection()) {
                continue;
            }
            solvitor.page.Tile other = solvitor.network.SheetTarget
                    .pageOf(p.getSheet()).tile();
            // A tile only joins the grid if it names the same image and the same column and row
            // counts; a later match at the same position replaces an earlier one.
            if (!other.present() || other.imageId() != t.imageId()
                    || other.cols() != t.cols() || other.rows() != t.rows()) {
                continue;
            }
            have[other.y() * other.cols() + other.x()] = true;
            paint.set(other.y() * other.cols() + other.x(), solvitor.network.SheetTarget
                    .pageOf(p.getSheet()).paint());
        }
        net.minecraft.client.Minecraft.getInstance().setScreen(
                new solvitor.client.PosterViewScreen(t, data.ink(), have, paint));
    }

    public static void openSheet(solvitor.page.PageData data) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new SheetScreen(data));
    }
}
