/*
 * Registers NeoForge's generic configuration screen as this mod's config screen. It sends the
 * configured client language to the server in a LanguagePreferenceC2SPacket when the player logs
 * in, and again when the client config spec is reloaded while connected.
 */
package com.mitavex.protectionstones.client;

import com.mitavex.protectionstones.config.PSConfig;
import com.mitavex.protectionstones.network.LanguagePreferenceC2SPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only wiring: config screen factory and language preference sync.
 *
 * The language is a per-player client preference, so it is pushed to the
 * server at login and again whenever the client config is reloaded.
 */
public final class ClientSetup {
    private ClientSetup() {}

    public static void register(IEventBus modBus, ModContainer container) {
        // The cast gives the constructor reference a target type, so it can be registered as the
        // config screen factory.
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);
        modBus.addListener(ClientSetup::onConfigReload);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onLoggingIn);
    }

    private static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        sendLanguagePreference();
    }

    private static void onConfigReload(ModConfigEvent.Reloading event) {
        // Reload events arrive for each of this mod's config specs, but only the client spec holds
        // the language, so any other reload is ignored.
        if (event.getConfig().getSpec() != PSConfig.CLIENT_SPEC) return;
        // Only push while a connection exists; login sync covers the
        // first join.
        if (Minecraft.getInstance().getConnection() != null) {
            sendLanguagePreference();
        }
    }

    private static void sendLanguagePreference() {
        try {
            // The language is read from the config at send time, so the server always receives the
            // current value.
            ClientPacketDistributor.sendToServer(new LanguagePreferenceC2SPacket(PSConfig.clientLanguage()));
        } catch (RuntimeException ignored) {
            // Not connected yet.
        }
    }
}
