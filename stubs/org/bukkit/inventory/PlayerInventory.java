/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/** A player's 36 slots, the held slot among the first 9, and the off hand. */
public class PlayerInventory extends Inventory {
    private int heldSlot;
    private ItemStack offHand;

    public PlayerInventory() {
        super(36, null);
    }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { this.heldSlot = slot; }

    /** The live stack in the main hand, or an empty AIR stack. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand != null && offHand.getAmount() > 0 ? offHand : new ItemStack(Material.AIR, 0);
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    /** The 36 slots and then the off hand. */
    @Override
    public ItemStack[] getContents() {
        // 37 entries; Bukkit's getContents has 41, with the four armour slots before the off hand.
        ItemStack[] contents = Arrays.copyOf(super.getContents(), 37);
        contents[36] = offHand != null && offHand.getAmount() > 0 ? offHand : null;
        return contents;
    }

    @Override
    public void clear() {
        super.clear();
        offHand = null;
    }
}
