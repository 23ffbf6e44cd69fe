/* Stand-in for the game (Minecraft): a player with a profile, an inventory and a held item. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private ItemStack mainHand = ItemStack.EMPTY;

    public Player(Level level, GameProfile profile) {
        super(new EntityType("player", MobCategory.MISC), level);
        this.profile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return profile; }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return mainHand; }
    public void setMainHandItem(ItemStack stack) { this.mainHand = stack; }

    /**
     * Ignores randomly and prediction and drops the stack at the player's position with no throw;
     * the game throws it from near eye height.
     */
    public void drop(ItemStack stack, boolean randomly, Prediction prediction) {
        ItemEntity drop = new ItemEntity(level(), stack);
        drop.setPos(getX(), getY(), getZ());
        level().addFreshEntity(drop);
    }

    @Override
    public String toString() { return profile.name(); }
}
