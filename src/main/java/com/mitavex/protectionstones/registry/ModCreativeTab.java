/*
 * Registers a single creative tab, titled by a translation key, whose icon is the 64-block stone
 * and whose contents are every stone type in enum order.
 */
package com.mitavex.protectionstones.registry;

import com.mitavex.protectionstones.protection.ProtectionStoneType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTab {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "protectionstones_example");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.protectionstones_example.main"))
            .icon(() -> new ItemStack(ModItems.protectionStone(ProtectionStoneType.STONE_64)))
            .displayItems((parameters, output) -> {
                // Iterating values() means a new enum constant appears in the tab without changes
                // here.
                for (ProtectionStoneType type : ProtectionStoneType.values()) {
                    output.accept(ModItems.protectionStone(type));
                }
            })
            .build());

    private ModCreativeTab() {
    }
}
