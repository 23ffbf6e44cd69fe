/* Stand-in for the loader (NeoForge): a registry entry that exists once its registration event has run. */
package net.neoforged.neoforge.registries;

import net.minecraft.resources.Identifier;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private T value;

    protected DeferredHolder(Identifier id) { this.id = id; }
    public Identifier getId() { return id; }
    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present: " + id);
        return value;
    }
}
