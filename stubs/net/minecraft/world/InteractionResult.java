/* Stand-in for the game (Minecraft): the outcome of a use action. */
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, FAIL, PASS, TRY_WITH_EMPTY_HAND }
