/* Stand-in for the game (Minecraft): a typed key naming an entry of a registry. */
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, Identifier id) { return new ResourceKey<>(registryKey.identifier(), id); }

    public static <T> ResourceKey<T> createRegistryKey(Identifier id) { return new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "root"), id); }
}
