/* Stand-in for the game (Minecraft): saved data being read back. */
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    CompoundTag tag();
}
