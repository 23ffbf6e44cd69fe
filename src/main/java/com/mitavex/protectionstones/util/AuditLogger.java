/*
 * Appends timestamped lines to the audit log on one background thread, so callers do not wait on
 * disk I/O. log builds the entry and resolves the file path on the caller's thread, then queues
 * append; the single worker writes entries in the order they were queued. Failures to queue or to
 * write are reported as warnings and never thrown to the caller.
 */
package com.mitavex.protectionstones.util;

import com.mitavex.protectionstones.ProtectionStonesMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class AuditLogger {
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ProtectionStones-Audit");
        // Daemon so the writer does not keep the JVM alive; entries still queued at shutdown may
        // be lost.
        thread.setDaemon(true);
        return thread;
    });

    private AuditLogger() {
    }

    public static void log(String line) {
        // Resolved per call, so each entry goes to the world folder current at the moment it is
        // logged.
        Path file = PSPaths.auditLogFile();
        String entry = "[" + Instant.now() + "] " + line + System.lineSeparator();
        try {
            WRITER.execute(() -> append(file, entry));
        } catch (RejectedExecutionException exception) {
            ProtectionStonesMod.LOGGER.warn("[Protection Stones] Could not queue audit log entry", exception);
        }
    }

    private static void append(Path file, String entry) {
        try {
            // Creating parent directories on every write lets logging continue even if the folder
            // was removed.
            Files.createDirectories(file.getParent());
            Files.writeString(file, entry, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND);
        } catch (IOException exception) {
            ProtectionStonesMod.LOGGER.warn("[Protection Stones] Could not write audit log", exception);
        }
    }
}
