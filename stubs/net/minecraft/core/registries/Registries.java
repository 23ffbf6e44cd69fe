/* Stand-in for the game (Minecraft): keys of the registries the mod names. */
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registries {
    /**
     * Typed Object here; the game types each by its registry.
     */
    public static final ResourceKey<Object> BLOCK = key("block");
    public static final ResourceKey<Object> ITEM = key("item");
    public static final ResourceKey<Object> CREATIVE_MODE_TAB = key("creative_mode_tab");
    public static final ResourceKey<Object> DIMENSION = key("dimension");

    private Registries() {}

    private static ResourceKey<Object> key(String name) { return ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", name)); }
}
