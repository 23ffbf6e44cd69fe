/* Stand-in for the game (Minecraft): an entity with an inventory, such as a chest minecart. */
package net.minecraft.world.entity.vehicle;

public interface ContainerEntity {
}
