/* Stand-in for the game (Minecraft): a minecart carrying a chest. */
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class MinecartChest extends Entity implements ContainerEntity {
    public MinecartChest(Level level) { super(new EntityType("chest_minecart", MobCategory.MISC), level); }
}
