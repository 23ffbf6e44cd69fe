/*
 * Loads the mod once per JVM on the stand-in, the way the game does, and gives each test a fresh
 * server on its own world folder. Config values changed by a test are put back afterwards.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.config.PSConfig;
import com.mitavex.protectionstones.protection.ProtectionManager;
import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import com.mitavex.protectionstones.registry.ModBlocks;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.ExampleHost;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class ModTestBase {
    /**
     * One bus and one container serve every test in the JVM; the static block loads the mod into
     * them once, when the class is first initialized.
     */
    protected static final IEventBus MOD_BUS = BusBuilder.builder().build();
    protected static final ModContainer CONTAINER = new ModContainer(ProtectionStonesMod.MOD_ID);

    static {
        ExampleHost.loadMod(MOD_BUS, CONTAINER);
    }

    /** Kept after the test: the audit log's writer thread may still append to it. */
    @TempDir(cleanup = CleanupMode.NEVER)
    protected Path world;
    protected MinecraftServer server;
    protected ServerLevel level;
    /**
     * Value each config entry had before a test changed it; stopServer writes these back.
     */
    private final Map<ModConfigSpec.ConfigValue<Object>, Object> changedConfig = new HashMap<>();

    @BeforeEach
    void startServer() {
        server = ExampleHost.startServer(world);
        level = server.overworld();
    }

    @AfterEach
    void stopServer() {
        // The stop event is posted only while the protection side is still up, since some tests
        // have already stopped it; the server, client connection and screen are then cleared so
        // the next test starts with none.
        if (ProtectionStonesMod.protection() != null) NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        Minecraft.getInstance().setConnection(null);
        Minecraft.getInstance().setScreen(null);
        changedConfig.forEach(ModConfigSpec.ConfigValue::set);
    }

    protected static ProtectionManager manager() {
        return ProtectionStonesMod.protection();
    }

    @SuppressWarnings("unchecked")
    protected void config(ModConfigSpec spec, String path, String value) {
        // The entry is looked up by its dotted path, such as "protection.maxStonesPerPlayer", and
        // cast so its old value can be put back through set.
        ModConfigSpec.ConfigValue<Object> entry = (ModConfigSpec.ConfigValue<Object>) spec.getValues().get(path);
        // putIfAbsent keeps only the value from before the first change, so two changes to one
        // entry in a test still restore the original.
        changedConfig.putIfAbsent(entry, entry.get());
        spec.setFromText(path, value);
    }

    protected void config(String path, String value) {
        config(PSConfig.COMMON_SPEC, path, value);
    }

    /** Joins a player at the given position; op level 4 when op. */
    protected ServerPlayer join(String name, boolean op, int x, int y, int z) {
        // nameUUIDFromBytes always gives the same UUID for the same name, so a player who joins
        // again after a restart matches the owner saved on disk.
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        if (op) player.setPermissionLevel(4);
        // 0.5 is added to x and z so the player stands in the middle of the block; y is used as
        // given.
        player.setPos(x + 0.5D, y, z + 0.5D);
        // The player is listed and added to the level before the login event, so handlers of that
        // event already find the player in the world.
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    protected ServerPlayer join(String name) {
        return join(name, false, 0, 64, 0);
    }

    protected void leave(ServerPlayer player) {
        // The logout event goes out while the player is still listed; only then is the player
        // removed.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        level.removeEntity(player);
    }

    /** Makes the player the client side: connection, then the login event the client fires. */
    protected void becomeClient(ServerPlayer player) {
        // The connection must exist before LoggingIn is posted, so that handlers of that event can
        // reach the server side through it.
        Minecraft.getInstance().setConnection(new ClientPacketListener(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    protected boolean place(ServerPlayer player, int x, int y, int z, Block block) {
        // The block's own item is used when it has one, otherwise a new BlockItem is made; the
        // stack is put in the main hand and placed at the position, and only a SUCCESS result
        // counts as true.
        BlockItem item = block.asItem() != null ? (BlockItem) block.asItem() : new BlockItem(block, new Item.Properties());
        ItemStack stack = new ItemStack(item);
        player.setMainHandItem(stack);
        return item.place(player, level, new BlockPos(x, y, z), stack) == net.minecraft.world.InteractionResult.SUCCESS;
    }

    protected ProtectionRegion placeStone(ServerPlayer player, int x, int y, int z, ProtectionStoneType type) {
        place(player, x, y, z, ModBlocks.protectionBlock(type));
        // The region is looked up by dimension id and anchor, so a refused placement returns null,
        // which tests assert on.
        return manager().regionByAnchor(level.dimension().identifier().toString(), new BlockPos(x, y, z));
    }

    protected boolean breakBlock(ServerPlayer player, int x, int y, int z) {
        // True when no handler cancelled the event; this helper posts the event only and never
        // removes the block itself.
        return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(player, new BlockPos(x, y, z))).isCanceled();
    }

    /** Runs a command and returns the messages it produced. */
    protected List<String> cmd(ServerPlayer player, String command) {
        // Messages are counted before the command runs, so the copy returned holds only what this
        // command added and does not change with later messages.
        int before = player.messages.size();
        server.getCommands().performPrefixedCommand(CommandSourceStack.of(player, server), command);
        return new ArrayList<>(player.messages.subList(before, player.messages.size()));
    }

    protected static String last(ServerPlayer player) {
        // Gives an empty string when the player has no messages, so comparisons fail plainly
        // instead of throwing.
        return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1);
    }

    protected void tickPlayer(ServerPlayer player, int ticks) {
        // Each tick runs the player's own tick and then posts the Post tick event that the mod
        // listens to.
        for (int i = 0; i < ticks; i++) {
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    protected void tickServer(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each tick runs the server tick and then posts ServerTickEvent.Post, so timed work in
            // the mod advances by one tick.
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    protected static AbstractWidget widget(String label) {
        // Walks a copy of the screen's children and returns the first whose label starts with the
        // text, so "Break blocks" matches "Break blocks: on"; a miss fails the test through
        // AssertionError.
        for (AbstractWidget widget : List.copyOf(Minecraft.getInstance().screen.children()))
            if (widget.getMessage().getString().startsWith(label)) return widget;
        throw new AssertionError("no widget " + label);
    }

    protected static void press(String label) {
        ((Button) widget(label)).onPress();
    }
}
