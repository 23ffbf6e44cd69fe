/* Stand-in for the game (Minecraft): parses the SNBT that CompoundTag prints. */
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private TagParser() {}

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        CompoundTag tag = compound(reader);
        if (reader.canRead()) throw new CommandSyntaxException("Unexpected trailing data at " + reader.getCursor());
        return tag;
    }

    /**
     * Reads only what CompoundTag prints: no whitespace, keys taken raw up to the colon, and
     * values that are double-quoted strings or compounds, where the game's parser takes any SNBT.
     */
    private static CompoundTag compound(StringReader reader) throws CommandSyntaxException {
        expect(reader, '{');
        CompoundTag tag = new CompoundTag();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ':') reader.skip();
            String key = reader.getString().substring(start, reader.getCursor());
            expect(reader, ':');
            if (reader.canRead() && reader.peek() == '{') tag.put(key, compound(reader));
            else tag.putString(key, quoted(reader));
            if (reader.canRead() && reader.peek() == ',') reader.skip();
        }
        expect(reader, '}');
        return tag;
    }

    private static String quoted(StringReader reader) throws CommandSyntaxException {
        expect(reader, '"');
        StringBuilder out = new StringBuilder();
        while (reader.canRead() && reader.peek() != '"') {
            if (reader.peek() == '\\') reader.skip();
            if (!reader.canRead()) break;
            out.append(reader.peek());
            reader.skip();
        }
        expect(reader, '"');
        return out.toString();
    }

    private static void expect(StringReader reader, char c) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != c) throw new CommandSyntaxException("Expected '" + c + "' at " + reader.getCursor());
        reader.skip();
    }
}
