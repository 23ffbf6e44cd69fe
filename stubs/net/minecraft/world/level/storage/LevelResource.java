/* Stand-in for the game (Minecraft): a folder inside the world save. */
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
