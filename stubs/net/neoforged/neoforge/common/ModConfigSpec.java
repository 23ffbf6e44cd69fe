/* Stand-in for the loader (NeoForge): a config schema whose values start at their defaults and can be set by path. */
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }
    public Map<String, ConfigValue<?>> getValues() { return values; }

    /** Sets a value from text, as a config file edit would; false for an unknown path or a bad value. */
    public boolean setFromText(String path, String text) {
        ConfigValue<?> value = values.get(path);
        return value != null && value.setText(text);
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(T defaultValue, Function<String, T> parser) { this.defaultValue = defaultValue; this.parser = parser; this.value = defaultValue; }
        /**
         * Gives the default at once, whereas NeoForge throws if the config has not loaded yet.
         */
        public T get() { return value; }
        public T getDefault() { return defaultValue; }
        public void set(T value) { this.value = value; }

        boolean setText(String text) {
            try {
                T parsed = parser.apply(text);
                if (parsed == null) return false;
                value = parsed;
                return true;
            } catch (RuntimeException exception) {
                return false;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, text -> text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        /**
         * Text out of range or not a number is refused and the old value stays; NeoForge instead
         * resets an out-of-range value to its default when loading.
         */
        IntValue(int defaultValue, int min, int max) { super(defaultValue, text -> { int v = Integer.parseInt(text); return v < min || v > max ? null : v; }); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, long min, long max) { super(defaultValue, text -> { long v = Long.parseLong(text); return v < min || v > max ? null : v; }); }
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();

        /**
         * Comments are dropped here; NeoForge writes them into the config file.
         */
        public Builder comment(String... comment) { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            values.put(String.join(".", full), value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) { return add(name, new BooleanValue(defaultValue)); }
        public ConfigValue<String> define(String name, String defaultValue) { return add(name, new ConfigValue<>(defaultValue, Function.identity())); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(name, new IntValue(defaultValue, min, max)); }
        public LongValue defineInRange(String name, long defaultValue, long min, long max) { return add(name, new LongValue(defaultValue, min, max)); }
        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }
}
