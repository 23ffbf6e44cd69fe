/* Stand-in for the loader (NeoForge): a named permission with its default resolver. */
package net.neoforged.neoforge.server.permission.nodes;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.UUID;

public class PermissionNode<T> {
    @FunctionalInterface
    public interface PermissionResolver<T> {
        T resolve(ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context);
    }

    private final String nodeName;
    private final PermissionTypes.PermissionType<T> type;
    private final PermissionResolver<T> defaultResolver;
    /**
     * Nothing reads this back here, unlike NeoForge's getReadableName.
     */
    private Component readableName;
    private Component description;

    /**
     * No dynamic context keys are taken here, unlike NeoForge's constructor.
     */
    public PermissionNode(String modId, String nodeName, PermissionTypes.PermissionType<T> type, PermissionResolver<T> defaultResolver) {
        this.nodeName = modId + "." + nodeName;
        this.type = type;
        this.defaultResolver = defaultResolver;
    }

    public PermissionNode<T> setInformation(Component readableName, Component description) {
        this.readableName = readableName;
        this.description = description;
        return this;
    }

    public String getNodeName() { return nodeName; }
    public PermissionTypes.PermissionType<T> getType() { return type; }
    public Component getDescription() { return description; }
    public T getDefaultResolver(ServerPlayer player, UUID id, PermissionDynamicContext<?>... context) { return defaultResolver.resolve(player, id, context); }
}
