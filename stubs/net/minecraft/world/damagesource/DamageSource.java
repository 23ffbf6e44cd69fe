/* Stand-in for the game (Minecraft): who caused damage and what delivered it. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity getEntity, Entity getDirectEntity) {
}
