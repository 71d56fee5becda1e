/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/** A stack of one item type. An amount of 0 or less is an empty stack. */
public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return amount > 0 ? type : Material.AIR; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy: changes show on the item only once it is given back with setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        // Even AIR gets a meta here; Bukkit returns null for AIR.
        return type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    /** The display name without colour codes, or the type, and the amount. */
    @Override
    public String toString() {
        String name = meta != null && meta.getDisplayName() != null ? ChatColor.stripColor(meta.getDisplayName()) : getType().name();
        return amount > 1 ? name + " x" + amount : name;
    }
}
