/* Stand-in for the game (Minecraft): block properties and the use hooks the game calls. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** Called by the game on a right click: first with the held item, then, if asked, with an empty hand. */
    public static InteractionResult use(BlockState state, ItemStack stack, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockBehaviour block = state.getBlock();
        // Always passes the main hand and ignores sneaking; the game skips the block hooks for a
        // sneaking player holding an item and offers useWithoutItem only for the main hand.
        InteractionResult result = stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND
                : block.useItemOn(stack, state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        return result == InteractionResult.TRY_WITH_EMPTY_HAND ? block.useWithoutItem(state, level, pos, player, hit) : result;
    }

    public static class Properties {
        public float destroyTime;
        public float explosionResistance;
        public MapColor mapColor = MapColor.NONE;
        public SoundType soundType = SoundType.STONE;
        public boolean hasBlockEntity;

        public static Properties of() { return new Properties(); }
        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; this.explosionResistance = explosionResistance; return this; }
        public Properties sound(SoundType sound) { this.soundType = sound; return this; }
        /** Stand-in shortcut for blocks that carry a block entity, such as chests. */
        public Properties withBlockEntity() { this.hasBlockEntity = true; return this; }
    }
}
