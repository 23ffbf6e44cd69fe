/* Stand-in for the game (Minecraft): a shot entity remembering who shot it. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(Level level, Entity owner) { super(new EntityType("arrow", MobCategory.MISC), level); this.owner = owner; }
    public Entity getOwner() { return owner; }
}
