/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: one world, the online players, the plugin's commands, events and scheduler. A tick
 * takes 50 ms, as on a real server, since the plugin times its cooldowns by the clock.
 */
public class Server {
    private final World world = new World();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private int joins;

    public Server() {
        Bukkit.setServer(this);
    }

    public World getWorld() { return world; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    /** Loads the plugin that plugin.yml names, with its data folder under pluginsFolder. */
    public JavaPlugin loadPlugin(File pluginsFolder) throws ReflectiveOperationException {
        JavaPlugin plugin = JavaPlugin.load(this, pluginsFolder);
        plugins.add(plugin);
        return plugin;
    }

    /** Players join 3 blocks apart along x, facing +z. */
    public Player join(String name, boolean op) {
        Player player = new Player(world, new Location(world, 3 * joins++, 64, 0, 0, 0), name, op);
        players.put(name, player);
        world.getEntities().add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        players.remove(player.getName());
        world.getEntities().remove(player);
    }

    /** Runs a command line such as "/stand choose stone free"; false when no plugin has it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        // A false from the executor is only returned here; Bukkit also sends the command's usage
        // from plugin.yml.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the last word of a partial command line; a trailing space starts a new word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null || words.length < 2) return List.of();
        List<String> completions = command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return completions == null ? List.of() : completions;
    }

    /** Advances the given number of ticks, 50 ms each, running the scheduler's tasks. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            Thread.sleep(50);
        }
    }

    public void shutdown() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }
}
