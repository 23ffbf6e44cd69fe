/* Stand-in for the game (Minecraft): an entity with health and effects. */
package net.minecraft.world.entity;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.Map;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();

    public LivingEntity(EntityType type, Level level) { super(type, level); }
    public float getHealth() { return health; }
    public float getMaxHealth() { return 20.0F; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public void heal(float amount) { setHealth(health + amount); }
    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }
    /**
     * Replaces any effect of the same kind; the game keeps the stronger or longer one.
     */
    public boolean addEffect(MobEffectInstance instance) { effects.put(instance.getEffect(), instance); return true; }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(instance -> !instance.tick());
    }
}
