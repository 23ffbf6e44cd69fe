/* Stand-in for the game (Minecraft): an armour stand. */
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level) { super(new EntityType("armor_stand", MobCategory.MISC), level); }
}
