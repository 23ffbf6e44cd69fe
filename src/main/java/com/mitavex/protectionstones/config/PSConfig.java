/*
 * Holds the mod's two config specs: the common spec with the server-side rules (stone limit,
 * backups, expiry, greetings, the stone-home cooldown and overlap), and the client spec with the
 * language the client asks the server to use. The accessors read the loaded values.
 */
package com.mitavex.protectionstones.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Only static members are exposed. Each accessor reads its spec value when called, so a change to
 * the loaded config shows on the next call, as the tests rely on after they call config(...).
 */
public final class PSConfig {
    public static final ModConfigSpec COMMON_SPEC;
    public static final ModConfigSpec CLIENT_SPEC;

    /**
     * These handles come from the builders in the static block; get() on one returns the current
     * loaded value of that entry.
     */
    private static final ModConfigSpec.IntValue MAX_STONES_PER_PLAYER;
    private static final ModConfigSpec.BooleanValue BACKUPS_ENABLED;
    private static final ModConfigSpec.LongValue BACKUP_QUOTA_BYTES;
    private static final ModConfigSpec.IntValue MAX_FULL_BACKUP_SIZE;
    private static final ModConfigSpec.LongValue INACTIVE_EXPIRY_DAYS;
    private static final ModConfigSpec.BooleanValue SHOW_GREETINGS;
    private static final ModConfigSpec.LongValue STONE_HOME_COOLDOWN_SECONDS;
    private static final ModConfigSpec.BooleanValue ALLOW_OVERLAP_SAME_OWNER;
    private static final ModConfigSpec.ConfigValue<String> CLIENT_LANGUAGE;

    static {
        ModConfigSpec.Builder common = new ModConfigSpec.Builder();
        // Entries defined until the matching pop() sit under this section, so their full keys
        // begin with "protection.".
        common.push("protection");
        // The allowed range is 0 to 10000 with a default of 5. Per the entry's own text, 0 lifts
        // the limit, so callers must treat 0 as unlimited and not as "none allowed".
        MAX_STONES_PER_PLAYER = common.comment("Stones a player may own; 0 means no limit.")
                .defineInRange("maxStonesPerPlayer", 5, 0, 10000);
        ALLOW_OVERLAP_SAME_OWNER = common.comment("Lets regions of the same owner overlap.")
                .define("allowOverlapSameOwner", false);
        SHOW_GREETINGS = common.comment("Shows enter and exit greetings.")
                .define("showGreetings", true);
        STONE_HOME_COOLDOWN_SECONDS = common.comment("Seconds between two /stonehome teleports.")
                .defineInRange("stoneHomeCooldownSeconds", 60L, 0L, 86400L);
        // The range is 0 to 3650 days. inactiveExpiryMillis turns it into milliseconds, and 0
        // yields 0.
        INACTIVE_EXPIRY_DAYS = common.comment("Days of owner inactivity before a region is removed; 0 disables expiry.")
                .defineInRange("inactiveExpiryDays", 30L, 0L, 3650L);
        common.pop();
        // Keys in this section are "backups.enabled", "backups.quotaBytes" and
        // "backups.maxFullBackupStoneSize", the same paths the tests set.
        common.push("backups");
        BACKUPS_ENABLED = common.comment("Writes per-owner backups.").define("enabled", true);
        // The default is 16 * 1024 * 1024 = 16,777,216 bytes per owner.
        BACKUP_QUOTA_BYTES = common.comment("Bytes of backups kept per owner.")
                .defineInRange("quotaBytes", 16L * 1024L * 1024L, 0L, Long.MAX_VALUE);
        // The value is compared with a stone's size. In the tests, a limit of 16 keeps full blocks
        // for STONE_16 and metadata only for STONE_32.
        MAX_FULL_BACKUP_SIZE = common.comment("Largest stone size whose blocks are backed up; bigger ones keep metadata only.")
                .defineInRange("maxFullBackupStoneSize", 64, 0, 512);
        common.pop();
        COMMON_SPEC = common.build();

        // The client spec is built apart from the common one and has no section, so its single key
        // is plain "language".
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        CLIENT_LANGUAGE = client.comment("Language of the mod's messages and screens, e.g. en_us.")
                .define("language", "en_us");
        CLIENT_SPEC = client.build();
    }

    private PSConfig() {
    }

    public static int maxStonesPerPlayer() { return MAX_STONES_PER_PLAYER.get(); }
    public static boolean backupsEnabled() { return BACKUPS_ENABLED.get(); }
    public static long backupQuotaBytes() { return BACKUP_QUOTA_BYTES.get(); }
    public static int maxFullBackupSize() { return MAX_FULL_BACKUP_SIZE.get(); }
    /**
     * Days are converted to milliseconds in long arithmetic. The default 30 gives 30 * 86,400,000
     * = 2,592,000,000 ms, and even the maximum of 3650 days fits easily in a long.
     */
    public static long inactiveExpiryMillis() { return INACTIVE_EXPIRY_DAYS.get() * 24L * 60L * 60L * 1000L; }
    public static boolean showGreetings() { return SHOW_GREETINGS.get(); }
    /**
     * Seconds become ticks at 20 per second, so the default 60 gives 1200 ticks. This is why the
     * cooldown test waits 1199 ticks and then 1 more.
     */
    public static long stoneHomeCooldownTicks() { return STONE_HOME_COOLDOWN_SECONDS.get() * 20L; }
    public static boolean allowOverlapSameOwner() { return ALLOW_OVERLAP_SAME_OWNER.get(); }
    public static String clientLanguage() { return CLIENT_LANGUAGE.get(); }
}
