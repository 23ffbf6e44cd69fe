/* Stand-in for the loader (NeoForge): collects a mod's entries and creates them when RegisterEvent fires for its registry. */
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class DeferredRegister<T> {
    private final ResourceKey<?> registryKey;
    private final String namespace;
    private final List<Runnable> entries = new ArrayList<>();
    private final List<Runnable> bindings = new ArrayList<>();
    private final List<Object[]> created = new ArrayList<>();

    protected DeferredRegister(ResourceKey<?> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<?> registryKey, String namespace) { return new DeferredRegister<>(registryKey, namespace); }
    public static Blocks createBlocks(String namespace) { return new Blocks(namespace); }
    public static Items createItems(String namespace) { return new Items(namespace); }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) { return register(name, id -> factory.get()); }

    public <I extends T> DeferredHolder<T, I> register(String name, Function<Identifier, ? extends I> factory) {
        // Unlike NeoForge, a name used twice or an entry added after RegisterEvent has fired is
        // not rejected here.
        return add(name, factory, new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name)));
    }

    protected <I extends T, H extends DeferredHolder<T, I>> H add(String name, Function<Identifier, ? extends I> factory, H holder) {
        entries.add(() -> created.add(new Object[] { holder.getId(), factory.apply(holder.getId()), holder }));
        return holder;
    }

    /** Subscribes to the mod bus; the game's assets for this namespace become readable too. */
    public void register(IEventBus modBus) {
        // Loading language entries is a stub addition; NeoForge's register only subscribes, and
        // rejects a second call, which this stub allows.
        Language.loadNamespace(namespace);
        modBus.addListener(RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        for (Runnable entry : entries) entry.run();
        for (Object[] entry : created) {
            Identifier id = (Identifier) entry[0];
            if (entry[1] instanceof Block block) block.setId(id);
            event.register(id, entry[1]);
            ((DeferredHolder<T, T>) entry[2]).bind((T) entry[1]);
        }
    }

    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) { super(Registries.BLOCK, namespace); }

        public <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                                                                UnaryOperator<BlockBehaviour.Properties> properties) {
            return add(name, id -> factory.apply(properties.apply(BlockBehaviour.Properties.of())), new DeferredBlock<>(Identifier.fromNamespaceAndPath(namespaceOf(this), name)));
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) { super(Registries.ITEM, namespace); }
    }

    private static String namespaceOf(DeferredRegister<?> register) { return register.namespace; }
}
