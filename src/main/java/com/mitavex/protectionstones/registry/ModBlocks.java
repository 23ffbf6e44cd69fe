/*
 * Registers one block per protection stone type under the mod's namespace and indexes each
 * deferred block by its type, so other code can go from a type to its block and from a block back
 * to its type.
 */
package com.mitavex.protectionstones.registry;

import com.mitavex.protectionstones.block.ProtectionStoneBlock;
import com.mitavex.protectionstones.protection.ProtectionStoneType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("protectionstones_example");
    /**
     * EnumMap keyed by type, filled once in the static block below.
     */
    private static final Map<ProtectionStoneType, DeferredBlock<Block>> PROTECTION_BLOCKS = new EnumMap<>(ProtectionStoneType.class);

    static {
        for (ProtectionStoneType type : ProtectionStoneType.values()) {
            // Each block is built with its own type captured, which is what lets typeFor recover
            // the type later; ProtectionStoneBlock::withDefaults is passed as the properties
            // source.
            PROTECTION_BLOCKS.put(type, BLOCKS.registerBlock(
                    type.id(),
                    properties -> new ProtectionStoneBlock(type, properties),
                    ProtectionStoneBlock::withDefaults
            ));
        }
    }

    private ModBlocks() {
    }

    public static Block protectionBlock(ProtectionStoneType type) {
        DeferredBlock<Block> block = PROTECTION_BLOCKS.get(type);
        // Null only if a type is absent from the map; block.get() resolves the deferred entry, so
        // this must be called after block registration has run.
        return block == null ? null : block.get();
    }

    public static ProtectionStoneType typeFor(Block block) {
        // Null for any block that is not a ProtectionStoneBlock.
        return block instanceof ProtectionStoneBlock stone ? stone.stoneType() : null;
    }
}
