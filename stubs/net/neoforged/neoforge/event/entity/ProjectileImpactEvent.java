/* Stand-in for the game (NeoForge): a projectile hitting something. */
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge, where this extends EntityEvent, the stub has no getEntity.
 */
public class ProjectileImpactEvent extends Event implements ICancellableEvent {
    private final Projectile projectile;
    private final HitResult hit;

    public ProjectileImpactEvent(Projectile projectile, HitResult hit) {
        this.projectile = projectile;
        this.hit = hit;
    }

    public Projectile getProjectile() { return projectile; }
    public HitResult getRayTraceResult() { return hit; }
}
