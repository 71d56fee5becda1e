/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
