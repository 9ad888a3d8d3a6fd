// Stand-in for Minecraft 1.21.1's InteractionHand (host stub, not the game's code).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
