/* Stand-in for the game (Minecraft): a count of one item. */
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }
    /**
     * Gives null for EMPTY; the game returns air for any empty stack.
     */
    public Item getItem() { return item; }
    public int getCount() { return count; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public void shrink(int amount) { count -= amount; }
    public void grow(int amount) { count += amount; }

    @Override
    public String toString() { return isEmpty() ? "empty" : count + " " + item; }
}
