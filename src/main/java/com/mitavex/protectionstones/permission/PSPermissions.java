/*
 * Defines the mod's permission nodes and decides whether a player or command source holds one.
 * Every node is built by one of two factories, which differ only in their default: every player,
 * or only operators. `has` checks operator level and the `ADMIN` node first, so either one grants
 * every node; otherwise the lookup goes through NeoForge's `PermissionAPI`. `onPermissionNodes`
 * registers the `ALL` list during the gather event.
 */
package com.mitavex.protectionstones.permission;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

import org.jetbrains.annotations.Nullable;

public final class PSPermissions {
    /**
     * `ADMIN` works as a master node: `has` treats holding it as holding every other node.
     */
    public static final PermissionNode<Boolean> ADMIN = op("admin");

    /**
     * These player nodes resolve to true by default, so a permission handler must deny them
     * explicitly to restrict players.
     */
    public static final PermissionNode<Boolean> PLACE = player("place");
    public static final PermissionNode<Boolean> VIEW = player("view");
    public static final PermissionNode<Boolean> GREETING = player("greeting");
    public static final PermissionNode<Boolean> STONEHOME = player("stonehome");
    public static final PermissionNode<Boolean> BACKUPS = player("backups");

    /**
     * These op nodes default to the player's operator status, so they stay off for ordinary
     * players unless a handler grants them.
     */
    public static final PermissionNode<Boolean> SETOWNER = op("setowner");
    public static final PermissionNode<Boolean> BREAKSTONE = op("breakstone");
    public static final PermissionNode<Boolean> RESTORE = op("restore");
    public static final PermissionNode<Boolean> GIVE = op("give");

    public static final PermissionNode<Boolean> SPAWN_PLACE = op("spawn.place");
    public static final PermissionNode<Boolean> SPAWN_EDIT = op("spawn.edit");
    public static final PermissionNode<Boolean> STONEHOME_INSTANT = op("stonehome.instant");

    public static final PermissionNode<Boolean> NO_EXPIRY = op("noexpiry");
    public static final PermissionNode<Boolean> BYPASS_LIMIT = op("bypass.limit");

    /**
     * Any new node must be added to this list, or the gather event never registers it. The list
     * must stay below the field declarations, because static fields initialize in order and
     * `List.of` throws on the nulls it would otherwise see.
     */
    public static final List<PermissionNode<?>> ALL = List.of(
            ADMIN,
            PLACE,
            VIEW,
            GREETING,
            STONEHOME,
            BACKUPS,
            SETOWNER,
            BREAKSTONE,
            RESTORE,
            GIVE,
            SPAWN_PLACE,
            SPAWN_EDIT,
            STONEHOME_INSTANT,
            NO_EXPIRY,
            BYPASS_LIMIT
    );

    private PSPermissions() {
    }

    /**
     * A non-player source, such as the console or a command block, never consults the node. It
     * passes only if it has gamemaster command permission.
     */
    public static boolean has(CommandSourceStack source, PermissionNode<Boolean> node) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return has(player, node);
        }
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * A null player is denied outright rather than treated as a non-player source.
     */
    public static boolean has(ServerPlayer player, PermissionNode<Boolean> node) {
        if (player == null) {
            return false;
        }
        // This check short-circuits, so an operator never reaches the `PermissionAPI` lookup at
        // all.
        if (isOp(player) || PermissionAPI.getPermission(player, ADMIN)) {
            return true;
        }
        return PermissionAPI.getPermission(player, node);
    }

    private static boolean isOp(@Nullable ServerPlayer player) {
        return player != null && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Full node names combine the mod id and the suffix. For example, `player("view")` yields
     * `protectionstones_mitavex.view`, and the description text records the default.
     */
    private static PermissionNode<Boolean> player(String suffix) {
        return new PermissionNode<>(
                "protectionstones_mitavex",
                suffix,
                PermissionTypes.BOOLEAN,
                PSPermissions::allow
        ).setInformation(Component.literal("Protection Stones " + suffix), Component.literal("Default: every player"));
    }

    private static PermissionNode<Boolean> op(String suffix) {
        return new PermissionNode<>(
                "protectionstones_mitavex",
                suffix,
                PermissionTypes.BOOLEAN,
                PSPermissions::opOnly
        ).setInformation(Component.literal("Protection Stones " + suffix), Component.literal("Default: OP only"));
    }

    /**
     * This is the default resolver for player nodes; it ignores the player and the context
     * entirely.
     */
    private static Boolean allow(@Nullable ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context) {
        return Boolean.TRUE;
    }

    /**
     * The resolver may receive a null player, such as in an offline lookup by UUID. `isOp` returns
     * false in that case, so the op node is denied.
     */
    private static Boolean opOnly(@Nullable ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context) {
        return isOp(player);
    }

    @SubscribeEvent
    public static void onPermissionNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(ALL);
    }
}
