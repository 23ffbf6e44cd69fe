/* Stand-in for the loader (NeoForge): fired on the mod bus once per registry, in order; entries are created then. */
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<?> registryKey;

    public RegisterEvent(ResourceKey<?> registryKey) { this.registryKey = registryKey; }
    public ResourceKey<?> getRegistryKey() { return registryKey; }
    public void register(Identifier id, Object value) { BuiltInRegistries.entries(registryKey).put(id, value); }
}
