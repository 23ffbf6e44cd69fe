/*
 * The item of a protection stone block: placing it puts the stone down, and the placement event
 * handler creates the region.
 */
package com.mitavex.protectionstones.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class ProtectionStoneBlockItem extends BlockItem {
    public ProtectionStoneBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
