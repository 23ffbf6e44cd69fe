/*
 * Messages in the player's language with their fallbacks, and the mod's JSON files: round trips,
 * and files that are missing, damaged or hold entries that cannot be used.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.config.PSConfig;
import com.mitavex.protectionstones.lang.PSLang;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import com.mitavex.protectionstones.util.JsonFiles;
import net.minecraft.server.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class LangAndFilesTest extends ModTestBase {
    @Test
    void aLanguageWithoutTextFallsBackToEnglishThenToTheKey() {
        ServerPlayer alice = join("alice");
        // "xx_yy" has no texts, so the place message comes out in English.
        config(PSConfig.CLIENT_SPEC, "language", "xx_yy");
        becomeClient(alice);
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        assertEquals("Protected an area of 16x16.", last(alice));
        // A key with no text in any language comes back as the key itself, and the extra argument
        // 3 is not shown.
        assertEquals("msg.no_such_key", PSLang.text("xx_yy", "msg.no_such_key", 3));
        leave(alice);
        // After logout the stored language is dropped and lookups give the default again.
        assertEquals(PSLang.DEFAULT_LANGUAGE, PlayerLanguages.of(alice), "forgotten at logout");
    }

    @Test
    void onlyAReloadOfTheClientConfigSendsTheLanguageAgain() {
        ServerPlayer alice = join("alice");
        becomeClient(alice);
        config(PSConfig.CLIENT_SPEC, "language", "de_de");
        // Reloading the common spec must not send the language; only a reload of CLIENT_SPEC sends
        // "de_de".
        ExampleHost.reloadConfig(MOD_BUS, CONTAINER, PSConfig.COMMON_SPEC);
        assertEquals(PSLang.DEFAULT_LANGUAGE, PlayerLanguages.of(alice));
        ExampleHost.reloadConfig(MOD_BUS, CONTAINER, PSConfig.CLIENT_SPEC);
        assertEquals("de_de", PlayerLanguages.of(alice));
    }

    @Test
    void jsonFilesRoundTripAndDamagedOnesReadAsTheFallback() throws Exception {
        // Both files sit under "a", which does not exist yet, so the writers must create the
        // folder.
        Path plain = world.resolve("a/plain.json");
        Path packed = world.resolve("a/packed.json.gz");
        JsonFiles.writeAtomic(plain, Map.of("owner", "alice"));
        JsonFiles.writeGzipAtomic(packed, Map.of("owner", "bob"));
        assertEquals("alice", JsonFiles.read(plain, Map.class, Map.of()).get("owner"));
        assertEquals("bob", JsonFiles.readGzip(packed, Map.class, Map.of()).get("owner"));
        // A plain file read as gzip and a file that is not there both return the given fallback,
        // here an empty map, instead of throwing.
        assertTrue(JsonFiles.readGzip(plain, Map.class, Map.of()).isEmpty(), "not gzip");
        assertTrue(JsonFiles.read(world.resolve("a/missing.json"), Map.class, Map.of()).isEmpty());
        // Exactly two files after two atomic writes means no temporary file from those writes is
        // left behind.
        try (var files = Files.list(world.resolve("a"))) {
            assertEquals(2, files.count(), "no temporary file is left");
        }
    }

    @Test
    void loadingDropsUnusableStonesAndSurvivesADamagedFile() throws Exception {
        ServerPlayer alice = join("alice");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        Path stones = world.resolve("protectionstones_example/stones.json");
        // The replace puts a second entry after the last one in the pretty-printed array, so it
        // relies on the saved file ending its last entry with "}\n  ]"; "gold" is no stone type,
        // so only alice's stone loads and the file is saved again without the bad entry.
        Files.writeString(stones, Files.readString(stones).replace("}\n  ]", "},\n    {\"id\": \"x\", \"ownerUuid\": \"u\", \"dimension\": \"d\", \"stoneType\": \"gold\"}\n  ]"));
        startServer();
        assertEquals(1, manager().regionCount());
        assertFalse(Files.readString(stones).contains("gold"), "rewritten without the unusable entry");

        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        // Text that is not JSON makes the whole file unreadable; the server must still start, with
        // no regions.
        Files.writeString(stones, "{ not json");
        startServer();
        assertEquals(0, manager().regionCount());
    }
}
