/*
 * The rules behind the commands and the menu's actions: the home and its cooldown, finding a
 * stone by name, the server's checks on what a client asks for, the member row a click selects,
 * and the stone types that give suggests.
 */
package com.mitavex.protectionstones;

import com.mitavex.protectionstones.network.ProtectionActionC2SPacket;
import com.mitavex.protectionstones.protection.ProtectionRegion;
import com.mitavex.protectionstones.protection.ProtectionStoneType;
import com.mitavex.protectionstones.protection.ProtectionToggle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CommandRulesTest extends ModTestBase {
    @Test
    void theHomeMustBeInsideAndTeleportsWaitForTheCooldownExceptForAdmins() {
        // Alice starts at (100,64,100), outside her stone at (10,64,10), so her first sethome is
        // refused.
        ServerPlayer alice = join("alice", false, 100, 64, 100);
        ServerPlayer admin = join("admin", true, 200, 64, 200);
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        placeStone(admin, 50, 64, 50, ProtectionStoneType.STONE_16);
        assertEquals("The home must be inside the protection.", cmd(alice, "ps sethome").get(0));
        alice.setPos(12.5D, 64, 12.5D);
        // Standing at (12.5,64,12.5), inside the region, she sets the home to block (12,64,12).
        assertEquals("Home set.", cmd(alice, "ps sethome").get(0));

        alice.setPos(100.5D, 64, 100.5D);
        // The first teleport needs no wait and lands exactly on the home block.
        cmd(alice, "stonehome");
        assertEquals(new BlockPos(12, 64, 12), alice.blockPosition());
        alice.setPos(100.5D, 64, 100.5D);
        // The default cooldown is 60 seconds, or 1200 ticks, and the full 60 is reported.
        assertEquals("Wait 60 seconds before teleporting again.", cmd(alice, "stonehome").get(0));
        tickServer(1199);
        // After 1199 ticks one tick remains, and it is reported as "1 seconds", so the remaining
        // time is rounded up to whole seconds.
        assertEquals("Wait 1 seconds before teleporting again.", cmd(alice, "stonehome").get(0));
        tickServer(1);
        // At exactly 1200 ticks the teleport is allowed again.
        cmd(alice, "stonehome");
        assertEquals(new BlockPos(12, 64, 12), alice.blockPosition());

        // The admin teleports twice in a row with no wait. Having set no home, the admin lands one
        // block above the stone, at y 65.
        cmd(admin, "stonehome");
        admin.setPos(200.5D, 64, 200.5D);
        cmd(admin, "stonehome");
        assertEquals(new BlockPos(50, 65, 50), admin.blockPosition());
    }

    @Test
    void stonesAreFoundByExactNameThenUniquePrefixAndMembersFindTheirsToo() {
        ServerPlayer alice = join("alice", false, 10, 64, 10);
        ServerPlayer bob = join("bob");
        // Alice stands at each stone when she names it; she moves to (50,64,50) before placing and
        // naming the second.
        placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        cmd(alice, "ps setname Farm");
        alice.setPos(50.5D, 64, 50.5D);
        placeStone(alice, 50, 64, 50, ProtectionStoneType.STONE_16);
        cmd(alice, "ps setname Farmhouse");

        // The exact name wins over a prefix, regardless of case: "farm" finds Farm even though
        // Farmhouse also starts with it.
        assertEquals("Stone Farm", cmd(alice, "ps info farm").get(0));
        // "fa" is a prefix of both names and matches neither exactly, so the lookup is refused as
        // ambiguous.
        assertEquals("Several stones match; give a name.", cmd(alice, "ps info fa").get(0));
        // "farmh" is a prefix of Farmhouse only.
        assertEquals("Stone Farmhouse", cmd(alice, "ps info farmh").get(0));
        // Bob is neither owner nor member of either stone, so neither name resolves for him.
        assertEquals("No stone named Farm.", cmd(bob, "stonehome Farm").get(0));
        // Alice runs the add while standing at Farmhouse, which makes bob a member there only.
        cmd(alice, "ps add bob");
        // Among bob's stones only Farmhouse matches "farm", so the unique prefix finds it.
        assertEquals("Teleported to Farmhouse.", cmd(bob, "stonehome farm").get(0), "bob is a member of Farmhouse only");
    }

    @Test
    void theServerChecksEveryMenuActionItReceives() {
        ServerPlayer alice = join("alice");
        ServerPlayer bob = join("bob");
        ProtectionRegion region = placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        // After this call, packets are sent as bob's client.
        becomeClient(bob);
        ClientPacketDistributor.sendToServer(new ProtectionActionC2SPacket(region.id, ProtectionToggle.BLOCK_BREAK, ""));
        assertEquals("You cannot manage this protection.", last(bob));
        // The refused toggle leaves the flag at its default, false.
        assertFalse(manager().regionById(region.id).flags.allowBlockBreak);

        becomeClient(alice);
        ClientPacketDistributor.sendToServer(new ProtectionActionC2SPacket(region.id, ProtectionToggle.SET_NAME, "Farm"));
        assertEquals("Farm", manager().regionById(region.id).propertyName());
        // "wide" is not an integer, so SET_RANGE is refused before the range is touched.
        ClientPacketDistributor.sendToServer(new ProtectionActionC2SPacket(region.id, ProtectionToggle.SET_RANGE, "wide"));
        assertEquals("Unknown or invalid action.", last(alice));
        // Breaking the stone removes the region, so the following REFRESH gets the not-found
        // message.
        breakBlock(alice, 10, 64, 10);
        ClientPacketDistributor.sendToServer(new ProtectionActionC2SPacket(region.id, ProtectionToggle.REFRESH, ""));
        assertEquals("That protection no longer exists.", last(alice));
    }

    @Test
    void aClickedMemberRowIsWhatRemoveSends() {
        ServerPlayer alice = join("alice");
        join("bob");
        ServerPlayer carol = join("carol");
        ProtectionRegion region = placeStone(alice, 10, 64, 10, ProtectionStoneType.STONE_16);
        cmd(alice, "ps add bob");
        cmd(alice, "ps add carol");
        becomeClient(alice);
        // Opening the menu and the Members tab lists one "- name" row for each member.
        cmd(alice, "ps menu");
        press("Members");
        Screen screen = Minecraft.getInstance().screen;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Drawing into the extractor records each text with its position, which is how the test
        // locates carol's row.
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        GuiGraphicsExtractor.Text row = graphics.texts.stream().filter(text -> text.text().equals("- carol")).findFirst().orElseThrow();
        // A left click on the row's own coordinates selects it and copies the name into the Player
        // box, and Remove then sends that name.
        assertTrue(screen.mouseClicked(new MouseButtonEvent(row.x(), row.y(), new MouseButtonInfo(0, 0)), false));
        assertEquals("carol", ((EditBox) widget("Player")).getValue());
        press("Remove");
        assertFalse(manager().canWork(carol, manager().regionById(region.id)));
        // Only bob is left as a member.
        assertEquals(1, manager().regionById(region.id).members.size());
    }

    @Test
    void giveSuggestsTheStoneTypesThatStartAsTyped() throws Exception {
        ServerPlayer admin = join("admin", true, 0, 64, 0);
        // The prefix "protection_stone_1" matches the 16 and 128 types only, and they are
        // suggested in that order.
        assertEquals(List.of("protection_stone_16", "protection_stone_128"),
                server.getCommands().getDispatcher().getCompletionSuggestions("ps give admin protection_stone_1", CommandSourceStack.of(admin, server)));
    }
}
