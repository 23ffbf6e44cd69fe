/*
 * One short test per job of the mod, each run through the mod as the game joins it.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.client.ProtectionScreen;
import com.mitavex.protectionstones.config.PSConfig;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import com.mitavex.protectionstones.registry.ModBlocks;
import com.mitavex.protectionstones.registry.ModCreativeTab;
import com.mitavex.protectionstones.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each test gets a fresh server on its own temporary world folder from the base class, so regions
 * placed in one test never show up in another.
 */
class JobsTest extends ModTestBase {
    /**
     * All of the mod's data files that these tests read resolve from this folder: stones.json,
     * audit.log and the backups folder.
     */
    private Path data() {
        return world.resolve("protectionstones_example");
    }

    @Test
    void startLoadsSavedStonesAndStopSaves() throws Exception {
        ServerPlayer alice = join("alice");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_32);
        // Posting the stopping event by hand shuts the mod's protection side down, so the manager
        // accessor must then be null and the saved file must already hold the owner's name.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        assertNull(ProtectionStonesMod.protection());
        assertTrue(Files.readString(data().resolve("stones.json")).contains("alice"));
        // startServer is the base class's before-each method called a second time, so the new
        // server reads the stones.json written by the stop just before and finds the one region.
        startServer();
        assertEquals(1, manager().regionCount());
        // The file is deleted and then 1200 server ticks are run, which is one minute at 20 ticks
        // a second, so the file can only come back from a save made during ticking and not from a
        // stop.
        Files.delete(data().resolve("stones.json"));
        tickServer(1200);
        assertTrue(Files.exists(data().resolve("stones.json")), "autosave");
        // The tab's items must be one stone item per ProtectionStoneType, in enum order, and its
        // icon must be the 64 stone's item.
        CreativeModeTab tab = ModCreativeTab.MAIN.get();
        assertEquals("Protection Stones", tab.getDisplayName().getString());
        assertSame(ModItems.protectionStone(ProtectionStoneType.STONE_64), tab.getIconItem().getItem());
        assertEquals(Arrays.stream(ProtectionStoneType.values()).map(ModItems::protectionStone).toList(), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void placingAStoneProtectsItsSizeAndBacksItUp() throws Exception {
        ServerPlayer alice = join("alice");
        ProtectionRegion region = placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_64);
        assertEquals(64, region.size());
        // The reply carries the size twice, so a STONE_64 reads as 64x64 and the block at the
        // anchor is that type's own block.
        assertEquals("Protected an area of 64x64.", last(alice));
        assertSame(ModBlocks.protectionBlock(ProtectionStoneType.STONE_64), level.getBlockState(new BlockPos(10, 64, 10)).getBlock());
        // Files.list is closed by the try block; one player's one placement must leave exactly one
        // entry in backups.
        try (var owners = Files.list(data().resolve("backups"))) {
            assertEquals(1, owners.count());
        }
    }

    @Test
    void onlyTheOwnerBreaksAStone() {
        ServerPlayer alice = join("alice");
        ServerPlayer bob = join("bob");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // Bob's break only posts BreakBlockEvent; the region count staying at 1 shows it was
        // refused, while alice's break removes both the region and the block.
        breakBlock(bob, 10, 64, 10);
        assertEquals("Only the owner can break this stone.", last(bob));
        assertEquals(1, manager().regionCount());
        breakBlock(alice, 10, 64, 10);
        assertEquals(0, manager().regionCount());
        assertTrue(level.getBlockState(new BlockPos(10, 64, 10)).isAir());
    }

    @Test
    void othersAreKeptOutUntilAFlagOrMembershipLetsThemIn() {
        ServerPlayer alice = join("alice");
        ServerPlayer bob = join("bob");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // The spot 12,64,12 is two blocks from alice's 16 stone, so it lies inside her area; place
        // returns false because the placement result is not SUCCESS.
        assertFalse(place(bob, 12, 64, 12, Blocks.STONE));
        assertEquals("You cannot place blocks in alice.", last(bob));
        // After "ps add bob" the very same placement succeeds, so membership alone lets him in.
        cmd(alice, "ps add bob");
        assertTrue(place(bob, 12, 64, 12, Blocks.STONE));
    }

    @Test
    void walkingInAndOutGreets() {
        ServerPlayer alice = join("alice");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        ServerPlayer bob = join("bob");
        // Bob is ticked once while still outside, then inside, then outside again; the checks use
        // endsWith because text may come before the greeting.
        tickPlayer(bob, 5);
        bob.setPos(10, 64, 10);
        tickPlayer(bob, 5);
        assertTrue(last(bob).endsWith("You entered alice 16x16."), last(bob));
        bob.setPos(100, 64, 100);
        tickPlayer(bob, 5);
        assertTrue(last(bob).endsWith("You left alice 16x16."), last(bob));
    }

    @Test
    void playerCommandsNameListAndTeleportHome() {
        // Alice joins on the stone's own spot, and stonehome later puts her at y 65, one block
        // above the stone.
        ServerPlayer alice = join("alice", false, 10, 64, 10);
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        assertEquals("Name set to farm.", cmd(alice, "ps setname farm").get(0));
        assertTrue(String.join("\n", cmd(alice, "protection list")).contains("farm"));
        alice.setPos(500, 64, 500);
        // She is moved 490 blocks away first, so a return to 10,65,10 can only come from the
        // command.
        cmd(alice, "stonehome farm");
        assertEquals(new BlockPos(10, 65, 10), alice.blockPosition());
    }

    @Test
    void adminGivesStonesAndTransfersOwnership() {
        ServerPlayer admin = join("admin", true, 10, 64, 10);
        ServerPlayer bob = join("bob");
        ProtectionRegion region = placeStone(admin, 10, 64, 10, ProtectionStoneType.STONE_16);
        // Bob has just joined, so the two given items land in his first inventory slot.
        cmd(admin, "ps give bob protection_stone_32 2");
        assertEquals(2, bob.getInventory().items().get(0).getCount());
        assertEquals("The new owner is bob.", cmd(admin, "ps setowner bob").get(0));
        // ownerUuid is stored as the UUID's string; join derives bob's UUID from his name.
        assertEquals(bob.getUUID().toString(), manager().regionById(region.id).ownerUuid);
    }

    @Test
    void menuOpensOnRightClickAndItsButtonsChangeTheRegion() {
        ServerPlayer alice = join("alice");
        // The client connection is set up before the menu command, so "ps menu" can open the
        // screen on Minecraft's instance.
        becomeClient(alice);
        ProtectionRegion region = placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        cmd(alice, "ps menu");
        assertInstanceOf(ProtectionScreen.class, Minecraft.getInstance().screen);
        // press matches labels by prefix, so "Break blocks" finds the button whatever state
        // follows it; reading the label again afterwards shows the screen was redrawn with the new
        // state.
        press("Break blocks");
        assertTrue(manager().regionById(region.id).flags.allowBlockBreak);
        assertEquals("Break blocks: on", widget("Break blocks").getMessage().getString());
    }

    @Test
    void theClientLanguageIsSentAtLogin() {
        ServerPlayer alice = join("alice");
        // The language is set in the client config before becomeClient, because the login event
        // fired there is what sends it.
        config(PSConfig.CLIENT_SPEC, "language", "de_de");
        becomeClient(alice);
        assertEquals("de_de", PlayerLanguages.of(alice));
    }

    @Test
    void adminCommandsNeedTheOpNode() {
        ServerPlayer bob = join("bob");
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        cmd(bob, "ps listall");
        // A non-op gets the game's own unknown-command reply, not a permission message, so the
        // admin node is not offered to him at all.
        assertEquals("Unknown or incomplete command", last(bob));
        assertFalse(cmd(admin, "ps listall").isEmpty());
    }

    @Test
    void aBackupIsListedAndRestored() {
        ServerPlayer alice = join("alice");
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // The plain block is placed after the stone; after the restore that block is gone and the
        // stone stays, so the latest backup holds the area as it was before that placement.
        place(alice, 12, 64, 12, Blocks.STONE);
        assertTrue(String.join("\n", cmd(admin, "ps backups alice")).contains("placed"));
        assertEquals("Backup restored.", cmd(admin, "ps restore alice latest").get(0));
        assertTrue(level.getBlockState(new BlockPos(12, 64, 12)).isAir());
        assertSame(ModBlocks.protectionBlock(ProtectionStoneType.STONE_16), level.getBlockState(new BlockPos(10, 64, 10)).getBlock());
    }

    @Test
    void regionsOfInactiveOwnersExpire() {
        ServerPlayer alice = join("alice");
        ProtectionRegion region = placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // The owner logs out and her last-seen time is set to epoch zero, so the region counts as
        // long inactive; 12000 ticks are ten minutes at 20 ticks a second, and the stone block
        // must vanish along with the region.
        leave(alice);
        region.lastOwnerSeenAtEpochMillis = 0L;
        tickServer(12000);
        assertEquals(0, manager().regionCount());
        assertTrue(level.getBlockState(new BlockPos(10, 64, 10)).isAir());
    }

    @Test
    void viewDrawsTheBorderForAWhile() {
        ServerPlayer alice = join("alice", false, 10, 64, 10);
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        assertEquals("Showing the border.", cmd(alice, "ps view").get(0));
        // One second of ticks; particlesSeen counts particles sent to the player.
        tickServer(20);
        assertTrue(alice.particlesSeen > 0);
    }

    @Test
    void changesAreAudited() throws Exception {
        ServerPlayer alice = join("alice");
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        breakBlock(alice, 10, 64, 10);
        Path file = data().resolve("audit.log");
        String log = "";
        // The audit log is written by another thread, so this loop polls up to 100 times with 20
        // ms sleeps, about two seconds, until "remove" appears; a file that is not there yet reads
        // as empty.
        for (int wait = 0; wait < 100 && !log.contains("remove"); wait++, Thread.sleep(20)) log = Files.exists(file) ? Files.readString(file) : "";
        assertTrue(log.contains("place player=alice") && log.contains("remove player=alice"), log);
    }

    @Test
    void clientRegistersTheConfigScreenAndTheMenuSwitchesTabs() {
        // The config screen factory must already be registered on the shared container when the
        // mod loads, before any player joins.
        assertNotNull(CONTAINER.getCustomExtension(IConfigScreenFactory.class));
        ServerPlayer alice = join("alice");
        ServerPlayer bob = join("bob");
        becomeClient(alice);
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        cmd(alice, "ps menu");
        press("Members");
        // The Members tab's field is found by its "Player" label and cast to EditBox; after Add,
        // bob is checked both through the chat reply and through canWork on alice's first owned
        // region.
        EditBox field = (EditBox) widget("Player");
        field.setValue("bob");
        press("Add");
        assertEquals("bob is now a member.", last(alice));
        assertTrue(manager().canWork(bob, manager().listOwnedRegions(alice).get(0)));
    }
}
