/* Stand-in for the game (Minecraft): an effect with a remaining duration in ticks. */
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }

    @Override
    public String toString() { return effect.name() + " " + (amplifier + 1) + " (" + duration + " ticks)"; }
}
