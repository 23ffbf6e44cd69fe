/* Stand-in for the game (Minecraft): chat text, literal or translated from the loaded language. */
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }
    public static Component literal(String text) { return new Component(text, null, new Object[0]); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    public String getString() {
        if (key == null) return text;
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
        // String.format takes any format code here; the game's translations allow only %s and
        // numbered %s.
        return String.format(Language.getOrDefault(key), resolved);
    }

    @Override
    public String toString() { return getString(); }
}
