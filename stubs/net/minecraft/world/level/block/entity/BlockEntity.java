/* Stand-in for the game (Minecraft): extra data stored with a block, such as a chest's contents. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;

public class BlockEntity {
    private CompoundTag data = new CompoundTag();

    public CompoundTag data() { return data; }
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) { return data.copy(); }
    public void loadWithComponents(ValueInput input) { data = input.tag().copy(); }
    public void setChanged() {}
}
