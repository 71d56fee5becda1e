/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

/** A key owned by a plugin, such as jojostandsv6:stand_disc. */
public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) {
        // Key characters are not validated here, unlike Bukkit.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }
}
