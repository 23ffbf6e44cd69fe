/* Stand-in for the game (Minecraft): a player argument, by name or @s, resolved among online players. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public record Selector(String name) {}

    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Expected a player");
        return new Selector(name);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String wanted = context.getArgument(name, Selector.class).name();
        if (wanted.equals("@s")) return context.getSource().getPlayerOrException();
        // A name is looked up as typed; the game's argument also accepts a player's UUID, which
        // this lookup does not.
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(wanted);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
