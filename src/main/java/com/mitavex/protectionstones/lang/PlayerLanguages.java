/*
 * Remembers the language each connected player's client asked for. Players that never sent one,
 * and sources that are not players, get the default language.
 */
package com.mitavex.protectionstones.lang;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLanguages {
    private static final Map<UUID, String> LANGUAGES = new ConcurrentHashMap<>();

    private PlayerLanguages() {
    }

    public static void set(UUID playerUuid, String language) {
        if (language == null || language.isBlank()) LANGUAGES.remove(playerUuid);
        else LANGUAGES.put(playerUuid, language);
    }

    public static String of(ServerPlayer player) {
        if (player == null) return PSLang.DEFAULT_LANGUAGE;
        return LANGUAGES.getOrDefault(player.getUUID(), PSLang.DEFAULT_LANGUAGE);
    }

    public static void send(ServerPlayer player, String key, Object... args) {
        player.sendSystemMessage(Component.literal(PSLang.text(of(player), key, args)));
    }

    public static void remove(UUID playerUuid) {
        LANGUAGES.remove(playerUuid);
    }

    public static void clear() {
        LANGUAGES.clear();
    }
}
