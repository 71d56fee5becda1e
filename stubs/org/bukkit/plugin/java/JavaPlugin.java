/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A plugin as the server loads it: plugin.yml names the main class, the data folder is
 * plugins/&lt;name&gt;, and config.yml in it is read and written as YAML.
 */
public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;
    private ConfigurationSection config;
    private Logger logger;

    /**
     * Reads plugin.yml from the class path, creates the main class, registers the commands and
     * calls onEnable.
     */
    public static JavaPlugin load(Server server, File pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml is not on the class path");
            description = new Yaml().load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        plugin.dataFolder.mkdirs();
        if (description.get("commands") instanceof Map<?, ?> commands) {
            commands.keySet().forEach(command -> server.registerCommand(new PluginCommand(command.toString())));
        }
        // No onLoad step runs before onEnable here. Bukkit calls onLoad first.
        plugin.onEnable();
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Server getServer() { return server; }

    public PluginCommand getCommand(String command) {
        return server.getCommand(command);
    }

    /** Log lines go to the server console. */
    public Logger getLogger() {
        if (logger == null) {
            logger = Logger.getAnonymousLogger();
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    server.getConsoleSender().sendMessage(Component.text("[" + name + "] " + record.getMessage()));
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
        }
        return logger;
    }

    /** config.yml in the data folder; read once, then kept in memory until saved. */
    public ConfigurationSection getConfig() {
        // The config.yml packed with the plugin gives no fallback values for missing keys.
        // Bukkit's getConfig sets that file as the defaults.
        if (config == null) {
            Map<String, Object> values = null;
            File file = new File(dataFolder, "config.yml");
            if (file.exists()) {
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    values = new Yaml().load(reader);
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            config = new ConfigurationSection(values != null ? values : new LinkedHashMap<>());
        }
        return config;
    }

    /** Copies the config.yml packed with the plugin into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // Bukkit reports a resource that is not packed with an IllegalArgumentException, not
            // this IllegalStateException.
            if (in == null) throw new IllegalStateException("config.yml is not packed with the plugin");
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(new File(dataFolder, "config.yml").toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(getConfig().getValues(), writer);
        } catch (IOException ex) {
            // A failed write throws here. Bukkit's saveConfig logs the error and returns.
            throw new UncheckedIOException(ex);
        }
    }
}
