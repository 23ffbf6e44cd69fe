/*
 * Registers the mod's payloads and handles them. The server sends a region's view to open the
 * protection menu; the client sends its language and the menu's actions. Each action is applied
 * through the protection manager, a refusal is sent back in the player's language, and the
 * refreshed view follows so an open screen shows the result.
 */
package com.mitavex.protectionstones.network;

import com.mitavex.protectionstones.ProtectionStonesMod;
import com.mitavex.protectionstones.client.ClientHandlers;
import com.mitavex.protectionstones.lang.PlayerLanguages;
import com.mitavex.protectionstones.protection.ProtectionException;
import com.mitavex.protectionstones.protection.ProtectionManager;
import com.mitavex.protectionstones.protection.ProtectionRegion;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PSNetwork {
    /**
     * This is how many seconds the SHOW_RANGE action passes to visualize when it draws a region's
     * border.
     */
    public static final int SHOW_RANGE_SECONDS = 30;

    private PSNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is tagged with network version "1".
        PayloadRegistrar registrar = event.registrar("1");
        // The view payload is the only server-to-client message. Each time it arrives, the client
        // opens or refreshes the menu from it.
        registrar.playToClient(ProtectionViewPayload.TYPE, ProtectionViewPayload.STREAM_CODEC,
                (payload, context) -> ClientHandlers.openMenu(payload));
        registrar.playToServer(LanguagePreferenceC2SPacket.TYPE, LanguagePreferenceC2SPacket.STREAM_CODEC,
                (packet, context) -> PlayerLanguages.set(context.player().getUUID(), packet.language()));
        registrar.playToServer(ProtectionActionC2SPacket.TYPE, ProtectionActionC2SPacket.STREAM_CODEC, PSNetwork::handleAction);
    }

    /**
     * The view is built in the player's stored language. Nothing is sent while no protection
     * manager is available.
     */
    public static void openMenu(ServerPlayer player, ProtectionRegion region) {
        ProtectionManager manager = ProtectionStonesMod.protection();
        if (manager == null) return;
        PacketDistributor.sendToPlayer(player, manager.createPayload(player, region, PlayerLanguages.of(player)));
    }

    /**
     * The handler looks up the region, checks management rights, dispatches on the toggle, and
     * sends any ProtectionException back as translated text. After that it always tries to resend
     * the view. The refresh runs outside the try, so it happens whether or not the action was
     * refused.
     */
    private static void handleAction(ProtectionActionC2SPacket packet, IPayloadContext context) {
        ProtectionManager manager = ProtectionStonesMod.protection();
        if (manager == null || !(context.player() instanceof ServerPlayer player)) return;
        String id = packet.regionId();
        String text = packet.text();
        try {
            ProtectionRegion region = manager.regionById(id);
            // Both checks run before every action, REFRESH included, so a client cannot act on a
            // region it does not manage just by knowing its id. The tests show bob's BLOCK_BREAK
            // on alice's region coming back as "You cannot manage this protection.".
            if (region == null) throw new ProtectionException("msg.region_not_found");
            if (!manager.canManage(player, region)) throw new ProtectionException("msg.not_manager");
            switch (packet.toggle()) {
                // All ten flag toggles share one call, which passes the toggle itself to
                // toggleFlag as the flag to flip.
                case BLOCK_BREAK, BLOCK_PLACE, CHEST_ACCESS, HOSTILE_SPAWN, PVP, DAMAGE, FALL_DAMAGE,
                        HOSTILE_PLAYER_DAMAGE, PERSISTENT_REGEN, SOFT_HEALING -> manager.toggleFlag(player, id, packet.toggle());
                case SHOW_RANGE -> {
                    manager.visualize(player, region, SHOW_RANGE_SECONDS);
                    PlayerLanguages.send(player, "msg.showing_border");
                }
                // REFRESH does nothing here. Its effect is the resend below, or the not-found
                // message when the region is gone, as after its stone is broken.
                case REFRESH -> { }
                case SET_NAME -> manager.setPropertyName(player, id, text);
                case CLEAR_NAME -> manager.clearPropertyName(player, id);
                // number(text) throws before setRange runs when the text is not an integer. The
                // tests show "wide" producing "Unknown or invalid action.".
                case SET_RANGE -> manager.setRange(player, id, number(text));
                case SET_SPEED_LEVEL -> manager.setSpawnSpeedLevel(player, id, number(text));
                case SET_ENTER_GREETING -> manager.setGreeting(player, id, true, text);
                case SET_EXIT_GREETING -> manager.setGreeting(player, id, false, text);
                // The home is taken from the player's current block position, not from the
                // packet's text.
                case SET_HOME -> manager.setHome(player, id, player.blockPosition());
                case CLEAR_HOME -> manager.clearHome(player, id);
                case HIDE_STONE -> manager.hideStone(player, id);
                case UNHIDE_STONE -> manager.unhideStone(player, id);
                // The value addMember returns becomes the argument of the confirmation message.
                // REMOVE_MEMBER below uses removeMember's result the same way.
                case ADD_MEMBER -> PlayerLanguages.send(player, "msg.member_added", manager.addMember(player, id, text));
                case REMOVE_MEMBER -> PlayerLanguages.send(player, "msg.member_removed", manager.removeMember(player, id, text));
                case SET_OWNER -> manager.transferOwnership(player, id, text);
                case RESTORE_LATEST -> manager.restoreLatestBackupForRegion(player, id);
            }
        } catch (ProtectionException exception) {
            // The refusal's key and arguments are translated into the player's language and
            // wrapped in the "msg.raw" message.
            PlayerLanguages.send(player, "msg.raw", exception.text(PlayerLanguages.of(player)));
        }
        // The region is fetched again because the action may have removed or changed it. When it
        // no longer exists, or the player can no longer manage it, no view is sent.
        ProtectionRegion refreshed = manager.regionById(id);
        if (refreshed != null && manager.canManage(player, refreshed)) openMenu(player, refreshed);
    }

    /**
     * Surrounding spaces are trimmed first, so " 12 " parses as 12. Any text that is not an int,
     * including numbers beyond int range, is reported as the unknown-action refusal.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException exception) {
            throw new ProtectionException("msg.unknown_action");
        }
    }
}
