/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.enchantments;

public enum Enchantment {
    UNBREAKING
}
