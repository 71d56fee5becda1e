/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

/** Who runs a command: a player or the console. Messages are kept, as plain text, and printed. */
public interface CommandSender {
    void sendMessage(Component message);

    boolean hasPermission(String permission);

    String getName();

    List<String> getMessages();
}
