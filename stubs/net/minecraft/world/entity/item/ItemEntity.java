/* Stand-in for the game (Minecraft): a dropped item stack lying in the world. */
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, ItemStack stack) { super(new EntityType("item", MobCategory.MISC), level); this.stack = stack; }
    public ItemStack getItem() { return stack; }

    @Override
    public String toString() { return "item " + stack; }
}
