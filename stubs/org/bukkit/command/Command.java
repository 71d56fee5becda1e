/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.command;

/** A command by its name in plugin.yml. */
public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
