/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
