/* Stand-in for the loader (NeoForge): the generic config screen, titled with the mod id. */
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
        this.parent = parent;
    }

    public ModContainer container() { return container; }
}
