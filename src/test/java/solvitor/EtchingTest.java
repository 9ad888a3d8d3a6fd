/*
 * Exercises the etching table: a plate is placed on it, a picture is loaded from a link and etched
 * into a cliché, and the result is checked. A local HTTP server, started once for the class,
 * serves a two-colour PNG, a text file and 404s, so the link outcomes are known in advance. The
 * screen helpers open the table afresh, type the link and wait for the download, then press Etch
 * and wait out its real-time delay. The last two tests put a picture on a sheet and check how the
 * client fetches it into a texture or marks it missing.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import solvitor.block.EtchingTableBlock;
import solvitor.block.EtchingTableBlockEntity;
import solvitor.client.ClientImages;
import solvitor.client.EtchingScreen;
import solvitor.client.MipTexture;
import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J9 etching table and J10 pictures reaching the client; the picture comes from a link served here. */
class EtchingTest extends Play {
    /**
     * Shared by every test and stopped after the last one, so link() needs the server it starts.
     */
    private static HttpServer web;

    /** A 200×100 picture: left half red, right half white; a text file; anything else is 404. */
    @BeforeAll
    static void serve() throws Exception {
        BufferedImage pic = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 200; x++) pic.setRGB(x, y, x < 100 ? 0xFF0000 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(pic, "png", png);
        // Binding to port 0 lets the system choose a free port, which link() reads back; a backlog
        // of 0 takes the system default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // Only the two exact paths have a body; any other path gets null and so a 404.
            byte[] body = p.equals("/pic.png") ? png.toByteArray() : p.equals("/note.txt") ? "not a picture".getBytes() : null;
            // A length of -1 tells the server there is no body to send.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
    }

    @AfterAll
    static void unserve() { web.stop(0); }

    private static String link(String path) {
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    @Test
    void etchesAColourPosterFromALinkIntoACliche() throws Exception {
        table();
        // Using a plate on the table sets the block's PLATE state and takes the plate from the
        // hand.
        assertTrue(world().getBlockState(base).getValue(EtchingTableBlock.PLATE));
        assertTrue(sp().getMainHandItem().isEmpty(), "the plate left the hand");
        load(link("/pic.png"));
        press("Poster");
        press("+");                                   // 3 sheets wide, the height follows the 2:1 picture
        press("Colour");
        AbstractSliderButton bright = (AbstractSliderButton) widget("Brightness: 0");
        // The slider's track runs from 4 pixels in to 4 pixels before its right edge; clicking a
        // quarter of the way along sets the value.
        click(bright.getX() + 4 + (bright.getWidth() - 8) * 0.25, bright.getY() + 2);   // brightness -50
        etchNow();

        ClicheData d = ClicheItem.data(be().plate());
        assertNotNull(d, "the plate became a cliché");
        // A 2:1 picture three sheets wide comes out two sheets high.
        assertEquals(List.of(ClicheData.POSTER, 3, 2), List.of(d.kind(), d.w(), d.h()));
        StoredImage img = ImageStore.get(host.server, d.id());
        assertEquals(List.of(384, 256, (int) StoredImage.FORMAT_CMYK), List.of(img.width(), img.height(), (int) img.format()));
        // Row 128 of 256 and columns 96 and 288 of 384 sit a quarter and three quarters across the
        // picture, that is in its red and its white half; each pixel takes four bytes, C, M, Y and
        // K.
        int red = (128 * 384 + 96) * 4, white = (128 * 384 + 288) * 4;
        byte[] px = img.data();
        // Pure red in CMYK is no cyan with full magenta and yellow.
        assertEquals(List.of(0, 255, 255), List.of(px[red] & 255, px[red + 1] & 255, px[red + 2] & 255), "red stays red");
        assertEquals(List.of(0, 0, 0), List.of(px[white] & 255, px[white + 1] & 255, px[white + 2] & 255));
        // White has no colour ink, and the lowered brightness shows as some black only.
        assertTrue((px[white + 3] & 255) > 30 && (px[white + 3] & 255) < 100, "darker white, K " + (px[white + 3] & 255));
        assertNull(screen(), "the screen closes once the plate is etched");

        // A sneaking use on the table takes the plate back off it.
        sneak(true);
        useOn(base);
        sneak(false);
        assertFalse(world().getBlockState(base).getValue(EtchingTableBlock.PLATE));
        assertTrue(be().plate().isEmpty());
        ItemStack got = sp().getInventory().items.stream().filter(s -> s.is(ModItems.CLICHE.get())).findFirst().orElseThrow();
        assertEquals(d, ClicheItem.data(got));
    }

    @Test
    void pictureSettingsRefuseWithTheirMessages() throws Exception {
        table();
        // Each refused attempt loads the picture again, presses Etch, checks the plate stayed
        // blank and returns the message the player was sent.
        Callable<String> refused = () -> {
            load(link("/pic.png"));                   // a 10×4-cell block, 10080 bytes in dots
            etchNow();
            assertTrue(be().hasBlankPlate(), "refused, the plate stays blank");
            return lastMessage();
        };
        try {
            TypographyConfig.ALLOW_IMAGES.set(false);
            assertEquals("Pictures are turned off on this server.", refused.call());
            TypographyConfig.ALLOW_IMAGES.set(true);
            // A 9 KB limit is just under this picture, which counts as 10 KB.
            TypographyConfig.MAX_IMAGE_KB.set(9);
            assertEquals("That picture is 10 KB; the limit is 9 KB.", refused.call());

            // Raising the limit to 10 lets the same picture through.
            TypographyConfig.MAX_IMAGE_KB.set(10);
            load(link("/pic.png"));
            etchNow();
            ClicheData ok = ClicheItem.data(be().plate());
            assertEquals(List.of(ClicheData.BLOCK, 10, 4), List.of(ok.kind(), ok.w(), ok.h()), "10 KB is within the limit");
            // The etched cliché is taken off and a fresh blank plate put on, ready for the next
            // attempt.
            sneak(true);
            useOn(base);
            sneak(false);
            hold(new ItemStack(ModItems.METAL_PLATE.get()));
            useOn(base);
            load(link("/pic.png"));                   // within the 40-tick rest after an etch
            etchNow();
            assertTrue(be().hasBlankPlate(), "the table rests between etches");

            // One picture has already been etched above, so a per-player limit of 1 is used up.
            TypographyConfig.MAX_IMAGES_PER_PLAYER.set(1);
            assertEquals("You have used all 1 of your pictures.", refused.call());
            // Setting the per-player limit to 0 lifts it, so the next refusal comes from the
            // per-day limit alone.
            TypographyConfig.MAX_IMAGES_PER_PLAYER.set(0);
            TypographyConfig.MAX_IMAGES_PER_DAY.set(1);
            assertEquals("You have etched your 1 pictures for today.", refused.call());
        } finally {
            // The config values are put back even when an assertion fails, so later tests are not
            // refused.
            TypographyConfig.ALLOW_IMAGES.set(true);
            TypographyConfig.MAX_IMAGE_KB.set(0);
            TypographyConfig.MAX_IMAGES_PER_PLAYER.set(0);
            TypographyConfig.MAX_IMAGES_PER_DAY.set(0);
        }
        // The screen is closed first so that the sneaking use reaches the table and takes the
        // plate.
        host.mc.setScreen(null);
        sneak(true);
        useOn(base);
        sneak(false);
        assertTrue(sp().getInventory().items.stream().anyMatch(s -> s.is(ModItems.METAL_PLATE.get())), "the blank plate comes back");
        assertFalse(world().getBlockState(base).getValue(EtchingTableBlock.PLATE));
    }

    @Test
    void badLinksSayWhyAndLeaveNothingToEtch() {
        table();
        // Each link is paired with the exact message the screen must show for it: a wrong scheme,
        // a 404 and a body that is not an image.
        String[][] cases = {{"ftp://127.0.0.1/pic.png", "That is not an http or https link."},
                {link("/none.png"), "The picture could not be loaded."},
                {link("/note.txt"), "That file is not a picture."}};
        for (String[] c : cases) {
            load(c[0]);
            assertTrue(host.mc.lastGui.texts.contains(c[1]), c[0] + " shows " + host.mc.lastGui.texts);
            // After a failed load, the Etch button stays inactive.
            assertFalse(widget("Etch").active);
        }
    }

    @Test
    void anEtchedPictureReachesTheClientAsATexture() throws Exception {
        table();
        load(link("/pic.png"));
        press("Grain");
        for (int i = 0; i < 12; i++) press("+");     // 22 × 9 cells: 308 × 162 grey bytes, two parts each way
        etchNow();
        ClicheData d = ClicheItem.data(be().plate());
        assertEquals(List.of(22, 9), List.of(d.w(), d.h()));
        ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
        // The picture is placed at 0, 1 on the page with the cliché's own size in cells.
        sheet.set(ModDataComponents.PAGE.get(), PageData.sanitized(List.of("A"), 0x1E1C1A,
                List.of(new PlacedImage(d.id(), 0, 1, d.w(), d.h()))));
        hold(sheet);
        // Opening the sheet's screen makes the client ask for the picture; three ticks give the
        // reply time to arrive.
        use();                                        // the sheet screen draws the picture
        tick(3);

        // The texture name is built from the stored image id, as the client names it.
        ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("glaidens_typography", "dynamic/image_" + d.id());
        MipTexture mip = assertInstanceOf(MipTexture.class, host.mc.getTextureManager().getTexture(tex));
        assertEquals(List.of(616, 324), List.of(mip.width(), mip.height()), "grey prints at twice the size");
        ClientImages.Entry e = ClientImages.get(d.id());
        assertEquals(ClientImages.State.READY, e.state());
        assertEquals(StoredImage.FORMAT_GREY_GRAIN, e.raw().format());
        // The client keeps the same raw bytes the server stored.
        assertArrayEquals(ImageStore.get(host.server, d.id()).data(), e.raw().data());
        assertTrue(host.mc.lastGui.blits.contains(tex), "the sheet shows the picture");
    }

    @Test
    void aPictureTheServerLacksIsMarkedMissing() {
        // An id that no etch created, so the server has nothing to send.
        int id = 987654;
        ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
        sheet.set(ModDataComponents.PAGE.get(), PageData.sanitized(List.of(), 0x1E1C1A, List.of(new PlacedImage(id, 0, 0, 4, 4))));
        hold(sheet);
        use();
        tick(3);
        assertEquals(ClientImages.State.MISSING, ClientImages.get(id).state());
        // No texture is registered for a missing picture.
        assertNull(host.mc.getTextureManager().getTexture(
                ResourceLocation.fromNamespaceAndPath("glaidens_typography", "dynamic/image_" + id)));
    }

    /** Places an etching table at base and puts a metal plate on it. */
    private void table() {
        // Tests call this first, so every other helper can rely on the table at base holding a
        // blank plate.
        place(ModItems.ETCHING_TABLE.get(), base);
        hold(new ItemStack(ModItems.METAL_PLATE.get()));
        useOn(base);
    }

    private EtchingTableBlockEntity be() {
        return (EtchingTableBlockEntity) world().getBlockEntity(base);
    }

    /** Opens the table's screen afresh, types the link, presses Load and waits for the download. */
    private void load(String url) {
        // Closing any open screen first, and using the table with an empty hand, opens a fresh
        // etching screen each time.
        host.mc.setScreen(null);
        hold(ItemStack.EMPTY);
        useOn(base);
        assertInstanceOf(EtchingScreen.class, screen());
        EditBox box = (EditBox) screen().children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        click(box.getX() + 2, box.getY() + 2);
        type(url);
        press("Load");
        // The download runs off the game thread, so this waits in real time, up to about 500
        // rounds of 10 ms plus a tick, until the loading text is gone.
        for (int i = 0; i < 500 && host.mc.lastGui.texts.contains("Loading…"); i++) {
            pause(10);
            tick(1);
        }
    }

    /** Presses Etch and lets the etching run its course (2.2 s on the client's clock). */
    private static void etchNow() {
        press("Etch");
        // The delay runs on the client's clock, so the test sleeps in real time a little past it,
        // then ticks to let the result land.
        pause(2300);
        tick(3);
    }

    private static AbstractWidget widget(String label) {
        // Matches a widget of any kind by its exact label, so sliders can be found by their
        // current value text.
        return (AbstractWidget) screen().children().stream()
                .filter(w -> w instanceof AbstractWidget b && b.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
    }

    private static void press(String label) {
        AbstractWidget b = widget(label);
        assertInstanceOf(Button.class, b);
        click(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
    }

    private static void pause(long ms) {
        try {
            // An interrupt is rethrown unchecked, so the test fails instead of carrying on with
            // too short a wait.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
