/* Stand-in for the loader (NeoForge): the default permission handler; nodes resolve through their default resolvers. */
package net.neoforged.neoforge.server.permission;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

import java.util.HashSet;
import java.util.Set;

public final class PermissionAPI {
    private static final Set<String> REGISTERED = new HashSet<>();

    private PermissionAPI() {}

    /** Gathers the nodes from every mod, as the server does at start. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        REGISTERED.clear();
        for (PermissionNode<?> node : event.getNodes()) REGISTERED.add(node.getNodeName());
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!REGISTERED.contains(node.getNodeName())) throw new IllegalStateException("Permission node " + node.getNodeName() + " was not registered");
        return node.getDefaultResolver(player, player.getUUID(), context);
    }
}
