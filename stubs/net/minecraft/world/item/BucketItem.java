/* Stand-in for the game (Minecraft): a bucket of water or an empty one. */
package net.minecraft.world.item;

public class BucketItem extends Item {
    private final boolean water;

    public BucketItem(boolean water, Properties properties) { super(properties); this.water = water; }
    public boolean holdsWater() { return water; }
}
