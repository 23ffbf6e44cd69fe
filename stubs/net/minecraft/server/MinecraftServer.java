/* Stand-in for the game (Minecraft): the server with its levels, players, commands and world folder. */
package net.minecraft.server;

import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class MinecraftServer {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        // Only the overworld is created; the game also loads the nether and the end.
        levels.put(OVERWORLD, new ServerLevel(this, OVERWORLD));
    }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }

    /** One game tick: the levels' clocks advance. */
    public void tickServer() {
        tickCount++;
        // Each stub level only advances its game time, so no entity ticks, unlike in the game.
        for (ServerLevel level : levels.values()) level.tick();
    }
}
