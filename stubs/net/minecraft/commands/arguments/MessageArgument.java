/* Stand-in for the game (Minecraft): the rest of the line as a chat message. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public final class MessageArgument implements ArgumentType<MessageArgument.Message> {
    public record Message(String text) {}

    private MessageArgument() {}

    public static MessageArgument message() { return new MessageArgument(); }

    @Override
    public Message parse(StringReader reader) { return new Message(reader.readRemaining()); }

    public static Component getMessage(CommandContext<CommandSourceStack> context, String name) {
        // Selectors in the text stay as typed, where the game swaps in names.
        return Component.literal(context.getArgument(name, Message.class).text());
    }
}
