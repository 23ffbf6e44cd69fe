/* Stand-in for the game (Minecraft): who runs a command, with what permission, and where replies go. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

import java.util.function.Consumer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final PermissionSet permissions;
    private final Consumer<String> console;

    private CommandSourceStack(ServerPlayer player, MinecraftServer server, PermissionSet permissions, Consumer<String> console) {
        this.player = player;
        this.server = server;
        this.permissions = permissions;
        this.console = console;
    }

    public static CommandSourceStack of(ServerPlayer player, MinecraftServer server) {
        return new CommandSourceStack(player, server, player.permissions(), player.messages::add);
    }

    /** The server console holds operator level 4. */
    public static CommandSourceStack console(MinecraftServer server, Consumer<String> output) {
        return new CommandSourceStack(null, server, new PermissionSet(4), output);
    }

    public Entity getEntity() { return player; }
    public MinecraftServer getServer() { return server; }
    public PermissionSet permissions() { return permissions; }
    public void sendSystemMessage(Component message) { console.accept(message.getString()); }
    /**
     * Failures go out as plain text like any other message; the game colours them red and holds
     * them back from a silent source.
     */
    public void sendFailure(Component message) { console.accept(message.getString()); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }
}
