/* Stand-in for the game (Minecraft): a dimension holding block states by position and entities. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Unlike Minecraft, the height limits are fixed for every dimension, every chunk counts as loaded,
 * the registry access is empty, and game time only changes if a subclass sets it.
 */
public class Level implements LevelAccessor {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** What changed in the world, for the example host to print. */
    public final List<String> changes = new ArrayList<>();
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.clientSide = clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> holderLookup(ResourceKey<?> registry) {
        return (Identifier id) -> Optional.ofNullable((T) BuiltInRegistries.get(registry, id));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.hasBlockEntity()) blockEntities.put(pos, new BlockEntity());
        changes.add("block " + pos.toShortString() + " = " + state.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * The isMoving flag is ignored and the spot always becomes air, whereas Minecraft leaves any
     * fluid behind.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
        changes.add("entity " + entity + " at " + entity.blockPosition().toShortString());
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> getEntities() { return entities; }

    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }
}
