/*
 * Translates the mod's message keys. Each language is a JSON map of key to format string, read
 * once from /assets/protectionstones_mitavex/pslang/<code>.json. A key missing in the asked
 * language falls back to the default language, then to the key itself. Arguments given as a Key
 * are translated in the same language before they are formatted in.
 */
package com.mitavex.protectionstones.lang;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PSLang {
    public static final String DEFAULT_LANGUAGE = "en_us";

    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();

    /** A message key passed as an argument, translated in the target language. */
    public record Key(String key) {
    }

    private PSLang() {
    }

    public static String text(String language, String key, Object... args) {
        String code = language == null || language.isBlank() ? DEFAULT_LANGUAGE : language.toLowerCase(Locale.ROOT);
        String template = entries(code).get(key);
        if (template == null) template = entries(DEFAULT_LANGUAGE).getOrDefault(key, key);
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Key k ? text(code, k.key()) : args[i];
        }
        try {
            return String.format(Locale.ROOT, template, resolved);
        } catch (IllegalFormatException exception) {
            return template;
        }
    }

    private static Map<String, String> entries(String code) {
        return LANGUAGES.computeIfAbsent(code, PSLang::load);
    }

    private static Map<String, String> load(String code) {
        try (InputStream in = PSLang.class.getResourceAsStream("/assets/protectionstones_mitavex/pslang/" + code + ".json")) {
            if (in == null) return Map.of();
            Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            return entries == null ? Map.of() : entries;
        } catch (IOException | RuntimeException exception) {
            return Map.of();
        }
    }
}
