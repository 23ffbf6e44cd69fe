/* Stand-in for the game (Minecraft): a named tag of string and nested compound values, printed as SNBT. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void put(String key, CompoundTag value) { values.put(key, value); }
    public String getStringOr(String key, String fallback) { return values.get(key) instanceof String s ? s : fallback; }
    public CompoundTag getCompoundOrEmpty(String key) { return values.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public CompoundTag copy() { CompoundTag copy = new CompoundTag(); values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag c ? c.copy() : v)); return copy; }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (out.length() > 1) out.append(',');
            // Keys go out unquoted even when they hold spaces, colons or quotes; the game quotes
            // such keys.
            out.append(entry.getKey()).append(':');
            if (entry.getValue() instanceof CompoundTag c) out.append(c);
            else out.append('"').append(((String) entry.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return out.append('}').toString();
    }
}
