/*
 * Static helpers that resolve regions from any LevelAccessor. A non-server level or an absent
 * protection manager gives null, which callers treat as unprotected.
 */
package com.mitavex.protectionstones.protection;

import com.mitavex.protectionstones.ProtectionStonesMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

/** Shared region lookups and cross-region guards. */
public final class ProtectionGuards {
    private ProtectionGuards() {}

    public static ProtectionRegion regionAt(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return null;
        ProtectionManager manager = ProtectionStonesMod.protection();
        return manager == null ? null : manager.regionAt(serverLevel.dimension().identifier().toString(), pos);
    }

    public static boolean isProtected(LevelAccessor level, BlockPos pos) {
        return regionAt(level, pos) != null;
    }

    /**
     * Returns false only when both ends lie in no region or in the same region, so moving from a
     * region into open ground counts as crossing.
     */
    public static boolean crossesBorder(LevelAccessor level, BlockPos from, BlockPos to) {
        ProtectionRegion target = regionAt(level, to);
        ProtectionRegion source = regionAt(level, from);
        if (target == null && source == null) return false;
        return !sameRegion(source, target);
    }

    public static boolean sameRegion(ProtectionRegion first, ProtectionRegion second) {
        // Two nulls are equal and a single null is not. Otherwise ids are compared, so a region
        // with a null id matches nothing, not even itself.
        if (first == null || second == null) return first == second;
        return first.id != null && first.id.equals(second.id);
    }
}
