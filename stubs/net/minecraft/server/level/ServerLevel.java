/* Stand-in for the game (Minecraft): a level on the server; particles sent are counted per viewer. */
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public void tick() { gameTime++; }

    @Override
    public List<ServerPlayer> players() { return getEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList(); }

    /**
     * Range and flags are ignored and true is always returned; the game sends only to a nearby
     * player.
     */
    public boolean sendParticles(ServerPlayer player, ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow,
                                 double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        player.particlesSeen += count;
        return true;
    }
}
