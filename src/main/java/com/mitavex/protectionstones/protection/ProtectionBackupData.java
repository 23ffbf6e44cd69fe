/*
 * Describes one region backup: who and what it belongs to, when and why it was taken, the anchor
 * position, the inclusive-looking min/max bounds, and the captured blocks. Defaults mark a new
 * instance as a restorable "full" snapshot with an empty summary and an empty, non-null block
 * list. `capturedBlocks` and `scannedPositions` are separate counters and are not derived from
 * `blocks`.
 */
package com.mitavex.protectionstones.protection;

import java.util.ArrayList;
import java.util.List;

public class ProtectionBackupData {
    public String backupId;
    public String ownerUuid;
    public String ownerName;
    public String regionId;
    public String propertyName;
    public String dimension;
    public String stoneType;
    public String reason;
    public String createdAt;
    public int anchorX;
    public int anchorY;
    public int anchorZ;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int minZ;
    public int maxZ;
    public String snapshotMode = "full";
    public boolean restorable = true;
    public String summary = "";
    public int capturedBlocks;
    public long scannedPositions;
    public List<ProtectionBackupBlock> blocks = new ArrayList<>();
}
