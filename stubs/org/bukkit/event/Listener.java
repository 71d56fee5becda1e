/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.event;

/** Marks a class whose @EventHandler methods the server calls. */
public interface Listener {
}
