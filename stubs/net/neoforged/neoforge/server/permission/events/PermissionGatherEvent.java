/* Stand-in for the loader (NeoForge): collects the permission nodes that mods register. */
package net.neoforged.neoforge.server.permission.events;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        /**
         * Duplicates are kept here; NeoForge rejects a node name added twice.
         */
        public void addNodes(Collection<? extends PermissionNode<?>> added) { nodes.addAll(added); }
        public List<PermissionNode<?>> getNodes() { return nodes; }
    }
}
