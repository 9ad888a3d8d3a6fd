// Stand-in for Minecraft 1.21.1's Screen (host stub, not the game's code).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.lwjgl.glfw.GLFW;

/**
 * A screen: its widgets (drawn in order, input routed as ContainerEventHandler does), Escape
 * closing it through onClose, Tab moving the focus. Shift/Ctrl/Alt state is the keys held in
 * Minecraft.keyboardHandler (set it with keyboardHandler.setModifiers or hold).
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    @Nullable protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** Called by Minecraft.setScreen: lays the screen out for the window's GUI size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            // No ScreenEvent.Init is posted around init here, unlike NeoForge.
            init();
        } else {
            rebuildWidgets();
        }
        initialized = true;
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(g, mouseX, mouseY, partialTick);
    }

    /** What the frame calls: render, then the tooltip of the widget under the mouse. */
    public void renderWithTooltip(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        render(g, mouseX, mouseY, partialTick);
        for (GuiEventListener c : children) {
            if (c instanceof AbstractWidget w && w.visible && w.isHovered() && w.getTooltip() != null) {
                g.renderTooltip(font, w.getTooltip().toCharSequence(minecraft), mouseX, mouseY);
                break;
            }
        }
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A fixed gradient every time; the game's 1.21.1 screen draws a blurred backdrop instead,
        // over a panorama when no level is loaded.
        g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Only Tab moves the focus here; the game's screens also move it with the arrow keys.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            moveFocus(!hasShiftDown());
            return true;
        }
        return false;
    }

    private void moveFocus(boolean forward) {
        List<AbstractWidget> order = new ArrayList<>();
        for (GuiEventListener c : children) if (c instanceof AbstractWidget w && w.isActive()) order.add(w);
        if (order.isEmpty()) return;
        int i = order.indexOf(getFocused());
        int next = i < 0 ? (forward ? 0 : order.size() - 1) : Math.floorMod(i + (forward ? 1 : -1), order.size());
        setFocused(order.get(next));
    }

    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Always the normal tooltip, where the game gives the advanced one when advanced tooltips
        // are turned on in the options.
        return stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.Default.NORMAL);
    }

    private static boolean down(int key) {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.keyboardHandler.isKeyDown(key);
    }

    public static boolean hasShiftDown() {
        return down(GLFW.GLFW_KEY_LEFT_SHIFT) || down(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasControlDown() {
        return Minecraft.ON_OSX ? down(GLFW.GLFW_KEY_LEFT_SUPER) || down(GLFW.GLFW_KEY_RIGHT_SUPER)
                : down(GLFW.GLFW_KEY_LEFT_CONTROL) || down(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasAltDown() {
        return down(GLFW.GLFW_KEY_LEFT_ALT) || down(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    public static boolean isCut(int key) {
        return key == GLFW.GLFW_KEY_X && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    public static boolean isPaste(int key) {
        return key == GLFW.GLFW_KEY_V && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    public static boolean isCopy(int key) {
        return key == GLFW.GLFW_KEY_C && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    public static boolean isSelectAll(int key) {
        return key == GLFW.GLFW_KEY_A && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }
}
