/*
 * Mutable region record holding the stone's position, dimension, owner, flags, members, greetings
 * and home settings. Geometry and display names are derived on each call from the stone type.
 */
package com.mitavex.protectionstones.protection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class ProtectionRegion {
    public String id;
    public String ownerUuid;
    public String ownerName;
    public String dimension;
    public int x;
    public int y;
    public int z;
    public String stoneType;
    public ProtectionFlags flags = new ProtectionFlags();
    public String enterGreeting = "";
    public String exitGreeting = "";
    public String customName = "";
    public List<ProtectionMember> members = new ArrayList<>();
    public long placedAtEpochMillis;
    public long lastOwnerSeenAtEpochMillis;
    public boolean expiryBypass = false;
    public boolean customHomeSet = false;
    public int homeX;
    public int homeY;
    public int homeZ;
    public boolean hiddenStone = false;
    public int customSize = 0;
    public int spawnSpeedLevel = 0;

    public ProtectionStoneType type() { return ProtectionStoneType.byId(stoneType); }
    public boolean isSpawnStone() { return type().isSpawnStone(); }
    /**
     * customSize is used only when the type allows an editable range and the value is positive;
     * otherwise the type's fixed size applies.
     */
    public int size() { return type().editableRange() && customSize > 0 ? customSize : type().size(); }
    public int radius() { return size() / 2; }
    public BlockPos pos() { return new BlockPos(x, y, z); }
    /**
     * Size 16 gives radius 8, so x runs from x-7 to x+8, which is 16 columns. Size 15 gives radius
     * 7 and covers x-6 to x+7, only 14 columns.
     */
    public int minX() { return x - radius() + 1; }
    public int maxX() { return x + radius(); }
    public int minZ() { return z - radius() + 1; }
    public int maxZ() { return z + radius(); }
    /**
     * Y is not checked, so a region covers the whole height of its columns.
     */
    public boolean contains(BlockPos pos) { return pos.getX() >= minX() && pos.getX() <= maxX() && pos.getZ() >= minZ() && pos.getZ() <= maxZ(); }
    public String displayName() { return ownerName == null || ownerName.isBlank() ? ownerUuid : ownerName; }
    /**
     * Without a custom name this builds "<owner> 16x16" for a size-16 region.
     */
    public String propertyName() { return customName == null || customName.isBlank() ? displayName() + " " + size() + "x" + size() : customName; }
    public boolean hasCustomName() { return customName != null && !customName.isBlank(); }
    /**
     * Without a custom home, the home is the block directly above the stone.
     */
    public BlockPos homePos() { return customHomeSet ? new BlockPos(homeX, homeY, homeZ) : pos().above(); }
    public String homeCoordinates() { BlockPos h = homePos(); return h.getX() + ", " + h.getY() + ", " + h.getZ(); }
}
