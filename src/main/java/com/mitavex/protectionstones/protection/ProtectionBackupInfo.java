/*
 * Lists one backup's metadata without its block data, plus an index and its file size. `file` is
 * transient, so serializers that honor that modifier skip the on-disk path.
 */
package com.mitavex.protectionstones.protection;

import java.nio.file.Path;

public class ProtectionBackupInfo {
    public int index;
    public String backupId;
    public String ownerUuid;
    public String ownerName;
    public String regionId;
    public String propertyName;
    public String stoneType;
    public String dimension;
    public String reason;
    public String createdAt;
    public long fileSizeBytes;
    public String snapshotMode;
    public boolean restorable;
    public String summary;
    public int capturedBlocks;
    public transient Path file;
}
