/* Stand-in for the game (NeoForge/Minecraft): allow, deny or leave to the default. */
package net.minecraft.util;

public enum TriState { TRUE, FALSE, DEFAULT }
