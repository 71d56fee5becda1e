/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory;

/** The hands and the armour slots of an entity. */
public enum EquipmentSlot {
    HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET
}
