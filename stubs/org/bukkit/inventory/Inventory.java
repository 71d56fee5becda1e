/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Numbered slots holding item stacks; a window's inventory also has a title. */
public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public String getTitle() { return title; }

    /** The live stack in the slot, or null when it is empty. */
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        Arrays.setAll(contents, this::getItem);
        return contents;
    }

    /**
     * Plain stacks of one type fill up to 64 together; anything else takes the first empty slot.
     * Returns what did not fit, by argument index.
     */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            if (!stack(items[i]) && !place(items[i])) left.put(i, items[i]);
        }
        return left;
    }

    private boolean stack(ItemStack item) {
        for (ItemStack held : getContents()) {
            // A limit of 64 for every type, and no partial fill; Bukkit uses each type's limit and
            // returns only the remainder.
            if (held != null && !held.hasItemMeta() && !item.hasItemMeta() && held.getType() == item.getType()
                    && held.getAmount() + item.getAmount() <= 64) {
                held.setAmount(held.getAmount() + item.getAmount());
                return true;
            }
        }
        return false;
    }

    private boolean place(ItemStack item) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (getItem(slot) == null) {
                slots[slot] = item;
                return true;
            }
        }
        return false;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
