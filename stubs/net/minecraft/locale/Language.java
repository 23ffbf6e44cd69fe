/* Stand-in for the game (Minecraft): the client's en_us names, read from each namespace's assets. */
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    private Language() {}

    public static synchronized void loadNamespace(String namespace) {
        if (!LOADED.add(namespace)) return;
        // Only en_us is read, from the classpath; the game loads the selected language from
        // resource packs over en_us.
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
            TRANSLATIONS.putAll(entries);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static synchronized boolean has(String key) { return TRANSLATIONS.containsKey(key); }

    public static synchronized String getOrDefault(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
