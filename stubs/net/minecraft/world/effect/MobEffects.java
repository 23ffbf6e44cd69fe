/* Stand-in for the game (Minecraft): the effects the mod gives. */
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect REGENERATION = new MobEffect("regeneration");
    public static final MobEffect SPEED = new MobEffect("speed");

    private MobEffects() {}
}
