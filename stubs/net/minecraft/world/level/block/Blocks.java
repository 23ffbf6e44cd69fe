/* Stand-in for the game (Minecraft): the few vanilla blocks the example host places. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Every block here is a plain Block, so water has none of the fluid behaviour of Minecraft's
 * liquid block.
 */
public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of());
    public static final Block FARMLAND = register("farmland", BlockBehaviour.Properties.of());
    public static final Block WATER = register("water", BlockBehaviour.Properties.of());
    public static final Block CHEST = register("chest", BlockBehaviour.Properties.of().withBlockEntity());

    private Blocks() {}

    private static Block register(String name, BlockBehaviour.Properties properties) {
        Block block = new Block(properties);
        block.setId(Identifier.fromNamespaceAndPath("minecraft", name));
        BuiltInRegistries.entries(Registries.BLOCK).put(block.id(), block);
        return block;
    }
}
