/*
 * Enumerates the protection stone kinds, each pairing a registry id with a side length in blocks.
 * The two-argument constructor leaves the editable-range and spawn flags false, so only SPAWN sets
 * them. byId maps a stored or typed id back to its constant.
 */
package com.mitavex.protectionstones.protection;

public enum ProtectionStoneType {
    STONE_16("protection_stone_16", 16),
    STONE_32("protection_stone_32", 32),
    STONE_64("protection_stone_64", 64),
    STONE_128("protection_stone_128", 128),
    STONE_256("protection_stone_256", 256),
    STONE_512("protection_stone_512", 512),
    SPAWN("spawn_protection_stone", 128, true, true);

    private final String id;
    private final int size;
    private final boolean editableRange;
    private final boolean spawnStone;

    ProtectionStoneType(String id, int size) {
        this(id, size, false, false);
    }

    ProtectionStoneType(String id, int size, boolean editableRange, boolean spawnStone) {
        this.id = id;
        this.size = size;
        this.editableRange = editableRange;
        this.spawnStone = spawnStone;
    }

    public String id() {
        return id;
    }

    public int size() {
        return size;
    }

    /**
     * Integer half of the side length, e.g. 16 gives 8 and 512 gives 256; every listed size is
     * even, so nothing is truncated.
     */
    public int radius() {
        return size / 2;
    }

    public boolean editableRange() {
        return editableRange;
    }

    public boolean isSpawnStone() {
        return spawnStone;
    }

    /**
     * Linear, case-insensitive scan that throws instead of returning null, so callers parsing user
     * input must handle IllegalArgumentException; a null id matches nothing and also throws.
     */
    public static ProtectionStoneType byId(String id) {
        for (ProtectionStoneType type : values()) {
            if (type.id.equalsIgnoreCase(id)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown protection stone type: " + id);
    }
}
