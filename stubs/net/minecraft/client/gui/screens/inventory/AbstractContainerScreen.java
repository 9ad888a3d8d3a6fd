// Stand-in for Minecraft 1.21.1's AbstractContainerScreen (host stub, not the game's code).
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * A screen over a menu, centred as imageWidth x imageHeight at leftPos/topPos. A click on a slot
 * (after the widgets had their chance) goes to Minecraft.gameMode.handleInventoryMouseClick as
 * PICKUP, or QUICK_MOVE with Shift held; a click outside the panel is slot -999 (drop the carried
 * stack); keys 1-9 over a slot SWAP with the hotbar; E and Escape close.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    @Nullable protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            // Slots get no hover highlight and no ContainerScreenEvent is posted, unlike the game
            // with NeoForge.
            g.renderItem(slot.getItem(), slot.x, slot.y);
            if (isHovering(slot, mouseX, mouseY)) hoveredSlot = slot;
        }
        renderLabels(g, mouseX, mouseY);
        g.pose().popPose();
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) g.renderItem(carried, mouseX - 8, mouseY - 8);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        renderBg(g, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The hovered slot's item tooltip (its lines and its tooltip image). */
    protected void renderTooltip(GuiGraphics g, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            g.renderTooltip(font, getTooltipFromContainerItem(stack), stack.getTooltipImage(), x, y);
        }
    }

    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        return getTooltipFromItem(minecraft, stack);
    }

    protected boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - leftPos, my = mouseY - topPos;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    @Nullable
    protected Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) if (slot.isActive() && isHovering(slot, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top, int button) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Only left and right clicks act here; the game's middle click clones a stack in creative,
        // and it also spreads a stack by dragging and gathers stacks on a double click, none of
        // which happen in this stub.
        if (button != 0 && button != 1) return false;
        Slot slot = findSlot(mouseX, mouseY);
        if (slot != null) {
            slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        if (hasClickedOutside(mouseX, mouseY, leftPos, topPos, button)) {
            slotClicked(null, -999, button, ClickType.PICKUP);
            return true;
        }
        return false;
    }

    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.index;
        if (minecraft.gameMode != null && minecraft.player != null)
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // E is fixed here, where the game closes on whatever key the inventory binding holds.
        if (keyCode == GLFW.GLFW_KEY_E) {
            onClose();
            return true;
        }
        // The digit keys are fixed rather than taken from the hotbar bindings, and the slot comes
        // from the mouse position; the game's offhand-swap and drop keys do nothing here.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9 && menu.getCarried().isEmpty()) {
            Slot slot = findSlot(minecraft.mouseHandler.xpos(), minecraft.mouseHandler.ypos());
            if (slot != null) {
                slotClicked(slot, slot.index, keyCode - GLFW.GLFW_KEY_1, ClickType.SWAP);
                return true;
            }
        }
        return false;
    }

    @Override
    public void removed() {
        if (minecraft != null && minecraft.player != null) menu.removed(minecraft.player);
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }
}
