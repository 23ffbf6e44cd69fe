/* Stand-in for the game (Minecraft): block states to and from tags, by block id. */
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {}

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(state.getBlock().id()));
        return tag;
    }

    /** An unknown or missing name reads as air, as the game does. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", "minecraft:air"));
        return (id == null ? Blocks.AIR : blocks.get(id).orElse(Blocks.AIR)).defaultBlockState();
    }
}
