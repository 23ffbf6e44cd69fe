/* Stand-in for the game (Minecraft): anything with a position in a level. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import java.util.UUID;

public class Entity {
    private final EntityType type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    public int tickCount;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public Entity(EntityType type, Level level) { this.type = type; this.level = level; }
    public EntityType getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * Only stores the coordinates; the game also moves the bounding box.
     */
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public double distanceToSqr(Entity other) { double dx = x - other.x, dy = y - other.y, dz = z - other.z; return dx * dx + dy * dy + dz * dz; }
    public void tick() { tickCount++; }

    /**
     * Type name only; the game's text also gives the position.
     */
    @Override
    public String toString() { return type.name(); }
}
