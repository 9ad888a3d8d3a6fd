// Stand-in for Minecraft 1.21.1's EquipmentSlot (host stub, not the game's code).
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;

public enum EquipmentSlot {
    /**
     * Only three slots; Minecraft also has feet, legs, head and body.
     */
    MAINHAND(0), OFFHAND(1), CHEST(2);

    private final int index;

    EquipmentSlot(int index) {
        this.index = index;
    }

    public int getIndex() { return index; }

    public static EquipmentSlot byHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? MAINHAND : OFFHAND; }
}
