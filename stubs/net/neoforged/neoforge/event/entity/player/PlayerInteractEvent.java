/* Stand-in for the game (NeoForge): a player right-clicking a block or using an item or entity. */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
    private final BlockPos pos;
    private final ItemStack stack;

    protected PlayerInteractEvent(Player player, BlockPos pos, ItemStack stack) {
        super(player);
        this.pos = pos;
        this.stack = stack;
    }

    public BlockPos getPos() { return pos; }
    public ItemStack getItemStack() { return stack; }

    public static class RightClickBlock extends PlayerInteractEvent {
        private final Direction face;
        /**
         * Only the item result is kept; NeoForge's RightClickBlock also has a block-use result.
         */
        private TriState useItem = TriState.DEFAULT;

        public RightClickBlock(Player player, BlockPos pos, Direction face) {
            // Always the main-hand item here; in NeoForge the event carries a hand and can fire
            // for the offhand.
            super(player, pos, player.getMainHandItem());
            this.face = face;
        }

        public Direction getFace() { return face; }
        public TriState getUseItem() { return useItem; }
        public void setUseItem(TriState useItem) { this.useItem = useItem; }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) { super(player, player.blockPosition(), player.getMainHandItem()); }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, Entity target) {
            super(player, target.blockPosition(), player.getMainHandItem());
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }
}
