/* Stand-in for the game (Minecraft): whether a client predicted an action. */
package net.minecraft.util;

public enum Prediction { SERVER_ONLY, PREDICTED }
