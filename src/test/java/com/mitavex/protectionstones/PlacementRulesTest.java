/*
 * When a stone may be placed: permission, the per-player limit, the distance to other regions
 * with its direction, overlap with one's own regions by config, and a hidden stone's anchor.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PlacementRulesTest extends ModTestBase {
    @Test
    void spawnStonesNeedTheirPermissionAndTheLimitSkipsAdmins() {
        ServerPlayer alice = join("alice");
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        // Alice has no op level, so the SPAWN stone is refused; no region is found at the anchor,
        // so placeStone returns null, and the block must not stay behind.
        assertNull(placeStone(alice, 10, 64, 10, ProtectionStoneType.SPAWN));
        assertEquals("You may not place spawn stones.", last(alice));
        assertTrue(level.getBlockState(new BlockPos(10, 64, 10)).isAir(), "a refused stone leaves no block");

        // With a limit of 1, alice's second stone is refused, while the admin places two past it,
        // giving 3 regions in all.
        config("protection.maxStonesPerPlayer", "1");
        assertNotNull(placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16));
        assertNull(placeStone(alice, 100, 64, 100, ProtectionStoneType.STONE_16));
        assertEquals("You have reached the limit of 1 stones.", last(alice));
        assertNotNull(placeStone(admin, 200, 64, 200, ProtectionStoneType.STONE_16));
        assertNotNull(placeStone(admin, 300, 64, 300, ProtectionStoneType.STONE_16));
        assertEquals(3, manager().regionCount());
    }

    @Test
    void overlapIsRefusedWithTheShortestWayOutUnlessConfigLetsAnOwnerOverlapHimself() {
        ServerPlayer alice = join("alice");
        ServerPlayer bob = join("bob");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // The anchors are 10 blocks apart on x and two 16-wide areas need 16, leaving 6 more to
        // go, and bob's spot lies west of alice's, which matches the reply.
        assertNull(placeStone(bob, 0, 64, 10, ProtectionStoneType.STONE_16));
        assertEquals("Too close to alice: keep 6 blocks away (west).", last(bob));
        // By default alice is refused too, even over her own region.
        assertNull(placeStone(alice, 14, 64, 14, ProtectionStoneType.STONE_16));

        config("protection.allowOverlapSameOwner", "true");
        // With the option on, alice may overlap her own region, but bob is still refused.
        assertNotNull(placeStone(alice, 14, 64, 14, ProtectionStoneType.STONE_16));
        assertNull(placeStone(bob, 0, 64, 10, ProtectionStoneType.STONE_16));
    }

    @Test
    void aHiddenStoneKeepsItsAnchorAndComesBackOnlyToAFreeSpot() {
        ServerPlayer alice = join("alice", false, 10, 64, 10);
        ProtectionRegion region = placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // Hiding removes the block but keeps the region, and its anchor stays reserved for the
        // stone.
        cmd(alice, "ps hide");
        assertTrue(level.getBlockState(region.pos()).isAir());
        assertFalse(place(alice, 10, 64, 10, Blocks.STONE));
        assertEquals("This spot is reserved for a hidden stone.", last(alice));
        assertTrue(place(alice, 11, 64, 10, Blocks.STONE), "only the anchor is reserved");

        // A foreign block on the anchor makes unhide refuse; once that block is removed, unhide
        // puts a block back and clears hiddenStone.
        level.setBlockAndUpdate(region.pos(), Blocks.DIRT.defaultBlockState());
        assertEquals("The stone's place is taken by another block.", cmd(alice, "ps unhide").get(0));
        level.removeBlock(region.pos(), false);
        cmd(alice, "ps unhide");
        assertFalse(manager().regionById(region.id).hiddenStone);
        assertFalse(level.getBlockState(region.pos()).isAir());
    }
}
