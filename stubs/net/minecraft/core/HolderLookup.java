/* Stand-in for the game (Minecraft): access to the registries while reading saved data. */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
