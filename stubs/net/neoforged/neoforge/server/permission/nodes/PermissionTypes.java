/* Stand-in for the loader (NeoForge): the value types of permission nodes. */
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionTypes {
    public record PermissionType<T>(Class<T> typeClass) {}

    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class);

    private PermissionTypes() {}
}
