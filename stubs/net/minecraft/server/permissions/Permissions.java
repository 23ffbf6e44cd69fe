/* Stand-in for the game (Minecraft): the command permissions by operator level. */
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {}
}
