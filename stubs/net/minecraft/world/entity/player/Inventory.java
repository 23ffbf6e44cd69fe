/* Stand-in for the game (Minecraft): a player's 36 inventory slots. */
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> items() { return items; }

    /** Tops up a stack of the same item first, then takes a free slot; false when full. */
    public boolean add(ItemStack stack) {
        for (ItemStack held : items) {
            int room = held.getItem().getMaxStackSize() - held.getCount();
            if (held.getItem() == stack.getItem() && room >= stack.getCount()) {
                held.grow(stack.getCount());
                return true;
            }
        }
        if (items.size() >= 36) return false;
        items.add(new ItemStack(stack.getItem(), stack.getCount()));
        return true;
    }
}
