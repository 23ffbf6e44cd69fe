/*
 * Reads and writes the mod's JSON files with Gson, plain or gzip-compressed. Writes go to a
 * temporary file beside the target that is then moved over it, so a crash never leaves half a
 * file. A missing or unreadable file reads as the given fallback.
 */
package com.mitavex.protectionstones.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class JsonFiles {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private JsonFiles() {
    }

    /**
     * This returns the fallback when the file is missing, unreadable or malformed, or holds
     * nothing but JSON null.
     */
    public static <T> T read(Path path, Class<T> type, T fallback) {
        return read(path, type, fallback, false);
    }

    public static <T> T readGzip(Path path, Class<T> type, T fallback) {
        return read(path, type, fallback, true);
    }

    /**
     * A failure surfaces as UncheckedIOException. The move comes last, so whatever the target held
     * before remains until the new content is fully written.
     */
    public static void writeAtomic(Path path, Object value) {
        write(path, value, false);
    }

    public static void writeGzipAtomic(Path path, Object value) {
        write(path, value, true);
    }

    private static <T> T read(Path path, Class<T> type, T fallback, boolean gzip) {
        // A missing path, or a directory, returns the fallback without any attempt to open it.
        if (!Files.isRegularFile(path)) return fallback;
        try (InputStream file = Files.newInputStream(path);
             Reader reader = new InputStreamReader(gzip ? new GZIPInputStream(file) : file, StandardCharsets.UTF_8)) {
            T value = GSON.fromJson(reader, type);
            // Gson returns null for an empty file or a literal null, and the fallback replaces it.
            return value == null ? fallback : value;
        } catch (IOException | RuntimeException exception) {
            return fallback;
        }
    }

    private static void write(Path path, Object value, boolean gzip) {
        try {
            // toAbsolutePath gives a bare name such as "regions.json" a parent directory to create
            // and to hold the temp file.
            Path parent = path.toAbsolutePath().getParent();
            Files.createDirectories(parent);
            // The temp file sits in the target's own directory so the move stays on one file
            // system, which ATOMIC_MOVE requires.
            Path temp = Files.createTempFile(parent, path.getFileName().toString(), ".tmp");
            // Leaving this block closes the writer, which flushes the text and finishes the gzip
            // trailer. That must happen before the move, or an incomplete file would replace the
            // target.
            try (OutputStream file = Files.newOutputStream(temp);
                 Writer writer = new OutputStreamWriter(gzip ? new GZIPOutputStream(file) : file, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
            // If the file system cannot move atomically, Files.move throws an IOException, which
            // is rethrown unchecked below.
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
