/* Stand-in for the game (Minecraft): an entity hung on a wall, such as an item frame. */
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class HangingEntity extends Entity {
    public HangingEntity(Level level) { super(new EntityType("item_frame", MobCategory.MISC), level); }
}
