/* Stand-in for the game (Minecraft): an entity type's name and category. */
package net.minecraft.world.entity;

public record EntityType(String name, MobCategory getCategory) {
}
