/* Stand-in for the game (Minecraft): looks registry entries up by id. */
package net.minecraft.core;

import net.minecraft.resources.Identifier;

import java.util.Optional;

public interface HolderGetter<T> {
    Optional<T> get(Identifier id);
}
