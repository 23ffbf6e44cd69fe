/*
 * The rules behind the backup and expiry jobs: restore by index, metadata-only backups of big
 * stones, the per-owner quota, and the noexpiry node sparing an op's region from the purge.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class BackupExpiryTest extends ModTestBase {
    /**
     * This counts the owner's .json.gz files in the world's backups/<uuid> folder. It returns 0
     * when that folder was never created, as for bob once backups are disabled.
     */
    private long backupFiles(ServerPlayer owner) throws Exception {
        Path dir = world.resolve("protectionstones_example/backups/" + owner.getUUID());
        if (!Files.isDirectory(dir)) return 0;
        try (var files = Files.list(dir)) {
            return files.filter(f -> f.toString().endsWith(".json.gz")).count();
        }
    }

    @Test
    void restoreByIndexPicksThatBackupAndRejectsOthers() throws Exception {
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        ServerPlayer alice = join("alice");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        place(alice, 12, 64, 12, Blocks.STONE);
        // The pause separates the time of the placing backup from that of the leave backup,
        // keeping their order in the listing definite.
        Thread.sleep(20);
        leave(alice); // newest backup, #1, holds the block; #2 is the one taken on placing
        // With two backups, index 3 is out of range, and the refusal names the valid range 1 to 2.
        assertEquals("Choose a backup from 1 to 2.", cmd(admin, "ps restore alice 3").get(0));
        // Backup #2 predates the block, so restoring it clears (12,64,12). Restoring #1 then puts
        // the stone back, which shows that a restore rewrites blocks in both directions.
        assertEquals("Backup restored.", cmd(admin, "ps restore alice 2").get(0));
        assertTrue(level.getBlockState(new BlockPos(12, 64, 12)).isAir());
        assertEquals("Backup restored.", cmd(admin, "ps restore alice 1").get(0));
        assertSame(Blocks.STONE, level.getBlockState(new BlockPos(12, 64, 12)).getBlock());
    }

    @Test
    void stonesAboveTheFullBackupSizeKeepMetadataOnly() throws Exception {
        // With the limit at 16, the STONE_16 stone is backed up in full and the STONE_32 stone as
        // metadata only.
        config("backups.maxFullBackupStoneSize", "16");
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        ServerPlayer alice = join("alice");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        Thread.sleep(20);
        placeStone(alice, 100, 64, 100, ProtectionStoneType.STONE_32);
        place(alice, 102, 64, 102, Blocks.STONE);
        List<String> list = cmd(admin, "ps backups alice");
        assertTrue(list.get(1).startsWith("#1 ") && list.get(1).contains("(placed) metadata only"), list.toString());
        assertTrue(list.get(2).startsWith("#2 ") && list.get(2).contains("(placed) full"), list.toString());
        // "latest" means #1. Because it holds metadata only, the restore is refused and the placed
        // stone at (102,64,102) stays.
        assertEquals("That backup holds metadata only.", cmd(admin, "ps restore alice latest").get(0));
        assertSame(Blocks.STONE, level.getBlockState(new BlockPos(102, 64, 102)).getBlock());
    }

    @Test
    void theQuotaPrunesOldestBackupsButKeepsFiveAndDisabledWritesNone() throws Exception {
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        ServerPlayer alice = join("alice");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // The placement plus five leaves make six backups, and under the default 16 MiB quota all
        // six remain.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            leave(alice);
            alice = join("alice");
        }
        assertEquals(6, backupFiles(alice), "within the default quota all are kept");
        // With a quota of 0, the next leave writes a seventh backup and pruning removes the oldest
        // until five are left. Five stay although the quota is 0 bytes.
        config("backups.quotaBytes", "0");
        Thread.sleep(20);
        leave(alice);
        assertEquals(5, backupFiles(alice));
        List<String> list = cmd(admin, "ps backups alice");
        // Six lines are one header plus five entries. The pruned ones include the placing backup,
        // the oldest.
        assertEquals(6, list.size(), list.toString());
        assertFalse(String.join("\n", list).contains("(placed)"), "the oldest backup goes first");

        // With backups disabled, bob's placement and leave write no files at all.
        config("backups.enabled", "false");
        ServerPlayer bob = join("bob");
        placeStone(bob, 100, 64, 100, ProtectionStoneType.STONE_16);
        leave(bob);
        assertEquals(0, backupFiles(bob));
        assertEquals("No backups for bob.", cmd(admin, "ps backups bob").get(0));
    }

    @Test
    void thePurgeSparesAnOpOwnerAndDeletesTheExpiredRegionsBackups() throws Exception {
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        ServerPlayer bob = join("bob");
        ProtectionRegion kept = placeStone(admin, 10, 64, 10, ProtectionStoneType.STONE_16);
        ProtectionRegion gone = placeStone(bob, 100, 64, 100, ProtectionStoneType.STONE_16);
        leave(admin);
        leave(bob);
        // Setting the last-seen time to 0 (the epoch) puts both owners far past the 30-day default
        // expiry.
        kept.lastOwnerSeenAtEpochMillis = 0L;
        gone.lastOwnerSeenAtEpochMillis = 0L;
        // 12000 ticks is ten minutes at 20 ticks per second, long enough here for the expiry job
        // to run.
        tickServer(12000);
        // Only the op's region survives. Bob's region is removed along with its stone block and
        // all its backups.
        assertEquals(1, manager().regionCount());
        assertNotNull(manager().regionById(kept.id));
        assertFalse(level.getBlockState(new BlockPos(10, 64, 10)).isAir());
        assertTrue(level.getBlockState(new BlockPos(100, 64, 100)).isAir());
        assertEquals(0, backupFiles(bob));
        // The admin keeps both backups, from placing and from leaving, because the spared region's
        // backups are not deleted.
        assertEquals(2, backupFiles(admin));
    }
}
