/*
 * Registers a block item for each protection stone type, wrapping the matching block from
 * ModBlocks, and keeps the deferred holders in an EnumMap so protectionStone can fetch an item by
 * type. Items share the block's id and stack to 64.
 */
package com.mitavex.protectionstones.registry;

import com.mitavex.protectionstones.item.ProtectionStoneBlockItem;
import com.mitavex.protectionstones.protection.ProtectionStoneType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("protectionstones_example");
    private static final Map<ProtectionStoneType, DeferredHolder<Item, Item>> PROTECTION_ITEMS = new EnumMap<>(ProtectionStoneType.class);

    static {
        for (ProtectionStoneType type : ProtectionStoneType.values()) {
            // The factory runs during registration, so ModBlocks.protectionBlock must already
            // resolve by then; the item's resource key is built from the registry name passed in
            // as id.
            PROTECTION_ITEMS.put(type, ITEMS.register(type.id(), id -> new ProtectionStoneBlockItem(
                    ModBlocks.protectionBlock(type),
                    new Item.Properties()
                            .setId(ResourceKey.create(Registries.ITEM, id))
                            .useBlockDescriptionPrefix()
                            .stacksTo(64)
            )));
        }
    }

    private ModItems() {
    }

    public static Item protectionStone(ProtectionStoneType type) {
        // Throws NullPointerException for a type missing from the map, and get() only works once
        // items are registered.
        return PROTECTION_ITEMS.get(type).get();
    }
}
