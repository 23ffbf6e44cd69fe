/*
 * Resolves the mod's storage paths under the running server's world folder, falling back to a
 * relative directory when no server is available. Every method recomputes from baseDir on each
 * call, so the result follows whichever world is currently loaded.
 */
package com.mitavex.protectionstones.util;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PSPaths {
    private PSPaths() {
    }

    public static Path baseDir() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server the path is relative, so it resolves against the process working
        // directory.
        if (server == null) {
            return Path.of("protectionstones_example");
        }
        return server.getWorldPath(LevelResource.ROOT).resolve("protectionstones_example");
    }

    public static Path stonesFile() {
        return baseDir().resolve("stones.json");
    }

    public static Path backupsDir() {
        return baseDir().resolve("backups");
    }

    public static Path playerBackupsDir(UUID ownerUuid) {
        // One subfolder per owner, named by the UUID's string form.
        return backupsDir().resolve(ownerUuid.toString());
    }

    public static Path auditLogFile() {
        return baseDir().resolve("audit.log");
    }
}
