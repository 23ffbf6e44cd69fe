/* Stand-in for the game (Minecraft): an item type, with its id once registered. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class Item implements ItemLike {
    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }
    public int getMaxStackSize() { return properties.maxStackSize; }

    @Override
    public Item asItem() { return this; }

    /**
     * Steps along the player's view from eye height for 5 blocks; the first solid block is the
     * hit. Water counts only when fluid sources are asked for.
     */
    public static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        double yaw = Math.toRadians(player.getYRot());
        double pitch = Math.toRadians(player.getXRot());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        double x = player.getX(), y = player.getY() + 1.62D, z = player.getZ();
        BlockPos previous = BlockPos.containing(x, y, z);
        // Samples the ray every 0.05 blocks over a fixed 5 blocks from a fixed eye height of 1.62,
        // instead of Minecraft's exact block-by-block trace over the player's interaction range
        // from the real eye position.
        for (double travelled = 0; travelled <= 5.0D; travelled += 0.05D) {
            BlockPos pos = BlockPos.containing(x + dx * travelled, y + dy * travelled, z + dz * travelled);
            BlockState state = level.getBlockState(pos);
            boolean water = state.getBlock() == Blocks.WATER;
            // SOURCE_ONLY and ANY act the same here: every water block is a hit.
            if (!state.isAir() && (!water || fluid != ClipContext.Fluid.NONE)) return new BlockHitResult(pos, face(previous, pos), false);
            previous = pos;
        }
        return new BlockHitResult(previous, Direction.UP, true);
    }

    private static Direction face(BlockPos from, BlockPos hit) {
        for (Direction direction : Direction.values()) if (hit.relative(direction).equals(from)) return direction;
        return Direction.UP;
    }

    public static class Properties {
        private int maxStackSize = 64;
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties useBlockDescriptionPrefix() { return this; }
        public Properties stacksTo(int size) { this.maxStackSize = size; return this; }
        public ResourceKey<Item> id() { return id; }
    }

    @Override
    public String toString() { return properties.id == null ? getClass().getSimpleName() : properties.id.identifier().toString(); }
}
