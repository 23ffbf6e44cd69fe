/* Stand-in for the game (Minecraft): a status effect kind. */
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
