/* Stand-in for the game (Minecraft): a block type, with its id once registered. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);
    private Identifier id;
    private Item item;

    public Block(BlockBehaviour.Properties properties) { super(properties); }
    public BlockState defaultBlockState() { return defaultState; }
    public BlockBehaviour.Properties properties() { return properties; }
    public Identifier id() { return id; }
    public void setId(Identifier id) { this.id = id; }
    public void setItem(Item item) { this.item = item; }

    /**
     * Gives null until setItem runs, where Minecraft gives air for a block without an item.
     */
    @Override
    public Item asItem() { return item; }

    /** Drops the stack as an item entity at the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        ItemEntity drop = new ItemEntity(level, stack);
        drop.setPos(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
        level.addFreshEntity(drop);
    }

    @Override
    public String toString() { return String.valueOf(id); }
}
