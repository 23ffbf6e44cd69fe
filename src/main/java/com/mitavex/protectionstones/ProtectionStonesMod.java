/*
 * Bootstraps the mod and runs its server-side upkeep. The constructor registers the configs, the
 * block, item and creative-tab registries and network payloads, adds client setup only on the
 * physical client, and subscribes this instance, a ProtectionEventHandler and PSPermissions'
 * static handlers to the game event bus. When the server starts, a ProtectionManager is built,
 * loaded and then published in a volatile static field. When it stops, the manager is saved and
 * cleared, and the player language cache is emptied. While a manager exists, each server post-tick
 * runs visuals for every level, an autosave every 1200 ticks and an expired-region purge every
 * 12000 ticks.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.client.ClientSetup;
import com.mitavex.protectionstones.command.ProtectionCommand;
import com.mitavex.protectionstones.config.PSConfig;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mitavex.protectionstones.network.PSNetwork;
import com.mitavex.protectionstones.permission.PSPermissions;
import com.mitavex.protectionstones.protection.ProtectionEventHandler;
import com.mitavex.protectionstones.protection.ProtectionManager;
import com.mitavex.protectionstones.registry.ModBlocks;
import com.mitavex.protectionstones.registry.ModCreativeTab;
import com.mitavex.protectionstones.registry.ModItems;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point — Protection Stones for NeoForge.
 *
 * The server-side {@link ProtectionManager} is exposed globally through
 * {@link #protection()}; it is built and torn down by the server lifecycle
 * events below.
 */
@Mod(ProtectionStonesMod.MOD_ID)
public class ProtectionStonesMod {
    public static final String MOD_ID = "protectionstones_mitavex";
    public static final Logger LOGGER = LoggerFactory.getLogger("ProtectionStones");

    /**
     * These are counts of post-tick events, so at the usual 20 ticks per second they give the real
     * times noted; if ticks run slow, the real interval stretches.
     */
    private static final int AUTOSAVE_INTERVAL_TICKS = 1200;   // 60 seconds
    private static final int EXPIRY_CHECK_INTERVAL_TICKS = 12000; // 10 minutes

    /**
     * Volatile, so other threads calling protection() see the manager only after it has been fully
     * loaded. It is null before the server starts and after it stops, and every caller must handle
     * that.
     */
    private static volatile ProtectionManager manager;

    /**
     * These counters live on the single mod instance and are not reset when a server stops. In an
     * integrated client that opens several worlds, the first autosave or purge of a new session
     * can come sooner than a full interval.
     */
    private int autosaveTicker;
    private int expiryTicker;

    public ProtectionStonesMod(IEventBus modBus, ModContainer container) {
        // --- Config ----------------------------------------------------
        container.registerConfig(ModConfig.Type.COMMON, PSConfig.COMMON_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, PSConfig.CLIENT_SPEC);

        // --- Registries ------------------------------------------------
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModCreativeTab.TABS.register(modBus);

        // --- Lifecycle + networking ------------------------------------
        modBus.addListener(PSNetwork::register);
        // ClientSetup references client-only classes, so it is loaded only on the physical client
        // and never on a dedicated server.
        if (FMLEnvironment.getDist().isClient()) {
            ClientSetup.register(modBus, container);
        }
        // Registering an instance subscribes its @SubscribeEvent methods; registering
        // PSPermissions.class below subscribes that class's static handlers instead.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new ProtectionEventHandler());
        NeoForge.EVENT_BUS.register(PSPermissions.class);
    }

    /** The live protection manager, or null when no server context exists. */
    public static ProtectionManager protection() {
        return manager;
    }

    // ---- server lifecycle ------------------------------------------------

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Built and loaded once here so both integrated and dedicated
        // servers get the same lifecycle.
        final var loaded = new ProtectionManager();
        // The manager is loaded completely before it is assigned, so protection() never hands out
        // one that is only partly loaded.
        loaded.load();
        manager = loaded;
        LOGGER.info("[Protection Stones] Loaded {} protections.", loaded.regionCount());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // A local snapshot makes the null check and the save act on the same object, even if the
        // field changes meanwhile.
        final var current = manager;
        if (current != null) current.save();
        // Once this is null, the tick handler returns early and stone interactions fall through,
        // so nothing touches a manager that has already been saved.
        manager = null;
        PlayerLanguages.clear();
    }

    // ---- commands ----------------------------------------------------------

    @SubscribeEvent
    public void onCommandsRegister(RegisterCommandsEvent event) {
        ProtectionCommand.register(event.getDispatcher());
    }

    // ---- per-tick housekeeping ----------------------------------------------

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        final var current = manager;
        if (current == null) return;
        final var server = event.getServer();

        // Per-level visualizer effects.
        for (final var level : server.getAllLevels()) {
            // Visuals are ticked for every loaded level on every tick, before the less frequent
            // save and purge checks.
            current.tickVisuals(level);
        }

        // The pre-increment makes the 1200th tick trigger the save and reset the counter to 0, so
        // saves fall on ticks 1200, 2400 and so on.
        if (++autosaveTicker >= AUTOSAVE_INTERVAL_TICKS) {
            autosaveTicker = 0;
            current.save();
        }
        if (++expiryTicker >= EXPIRY_CHECK_INTERVAL_TICKS) {
            expiryTicker = 0;
            current.purgeExpiredRegions(server);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // This drops the cached language for the departing player; their client sends it again on
        // the next login.
        PlayerLanguages.remove(event.getEntity().getUUID());
    }
}
