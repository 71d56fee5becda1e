/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

/** What an entity wears and holds. */
public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public void setHelmet(ItemStack item) { items.put(EquipmentSlot.HEAD, item); }
    public void setChestplate(ItemStack item) { items.put(EquipmentSlot.CHEST, item); }
    public void setLeggings(ItemStack item) { items.put(EquipmentSlot.LEGS, item); }
    public void setBoots(ItemStack item) { items.put(EquipmentSlot.FEET, item); }
    public void setItemInMainHand(ItemStack item) { items.put(EquipmentSlot.HAND, item); }
    /**
     * Null before a hand item is set; Bukkit gives an empty AIR stack.
     */
    public ItemStack getItemInMainHand() { return items.get(EquipmentSlot.HAND); }
    public Map<EquipmentSlot, ItemStack> getItems() { return new EnumMap<>(items); }
}
