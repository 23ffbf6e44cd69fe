/* Stand-in for the loader (NeoForge): extra context for a permission query. */
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContext<T>(T value) {
}
