/*
 * Replaces the client's current screen with a new ProtectionScreen built from the given
 * ProtectionViewPayload.
 */
package com.mitavex.protectionstones.client;

import com.mitavex.protectionstones.network.ProtectionViewPayload;

import net.minecraft.client.Minecraft;

/**
 * Client-side screen opening, isolated in its own class so GUI classes
 * are not pulled onto a dedicated server.
 */
public final class ClientHandlers {
    private ClientHandlers() {}

    public static void openMenu(ProtectionViewPayload view) {
        Minecraft.getInstance().setScreen(new ProtectionScreen(view));
    }
}
