/* Stand-in for the game (Minecraft): the permissions of a player or command source, by operator level. */
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
