/* Stand-in for the game (Minecraft): the live entries of each registry, by id. */
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Map<Identifier, Object>> ENTRIES = new LinkedHashMap<>();

    private BuiltInRegistries() {}

    public static Map<Identifier, Object> entries(ResourceKey<?> registry) { return ENTRIES.computeIfAbsent(registry, key -> new LinkedHashMap<>()); }

    public static Object get(ResourceKey<?> registry, Identifier id) { return entries(registry).get(id); }
}
