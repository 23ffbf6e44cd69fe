/* Stand-in for the loader (NeoForge FML): the loaded mod, its configs and extension points. */
package net.neoforged.fml;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) { this.modId = modId; }
    public String getModId() { return modId; }
    public List<ModConfig> getConfigs() { return configs; }
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { configs.add(new ModConfig(type, spec, modId)); }
    public <T> void registerExtensionPoint(Class<T> point, T extension) { extensions.put(point, extension); }
    /**
     * Returns the extension or null, whereas NeoForge returns an Optional.
     */
    public <T> T getCustomExtension(Class<T> point) { return point.cast(extensions.get(point)); }
}
