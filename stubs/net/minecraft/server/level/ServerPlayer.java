/* Stand-in for the game (Minecraft): a connected player on the server; records the messages it receives. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ServerPlayer extends Player {
    /** Every message sent to this player, in order, for the example host to print. */
    public final List<String> messages = new ArrayList<>();
    public int particlesSeen;
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }
    public PermissionSet permissions() { return new PermissionSet(permissionLevel); }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    public void sendSystemMessage(Component message) { messages.add(message.getString()); }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        if (level != level()) {
            level().removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        setPos(x, y, z);
        setRot(yRot, xRot);
        return true;
    }
}
