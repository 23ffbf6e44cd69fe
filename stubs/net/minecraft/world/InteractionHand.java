/* Stand-in for the game (Minecraft): which hand acts. */
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
