/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.event.block;

public enum Action {
    /**
     * Bukkit also has the left-click actions and PHYSICAL.
     */
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
