package com.example.mypaperplugin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plugin through the stand-in server, as a server does, and drives it. */
abstract class PluginTestBase {
    /**
     * A fresh directory per test, so no saved state leaks between tests. A restart inside one test
     * reuses it.
     */
    @TempDir
    Path dir;
    Server server;

    /** Starts the server; edits are pairs of text to replace in the packed config.yml first. */
    void start(String... edits) throws Exception {
        // Edits must come in pairs; an odd count fails on edits[i + 1]. Text that is not found is
        // left as it is without error. The whole packed config.yml overwrites any file saved
        // before.
        if (edits.length > 0) {
            String config;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
            // The plugin has not run yet, so its data folder may not exist.
            Files.createDirectories(config().getParent());
            Files.writeString(config(), config);
        }
        server = new Server();
        server.loadPlugin(dir.resolve("plugins").toFile());
    }

    Path config() {
        return dir.resolve("plugins/JoJoStandsV6/config.yml");
    }

    /** Runs a command line and returns what the sender was told, a line a message. */
    String run(CommandSender sender, String line) {
        // Only messages sent during this dispatch are returned. The result is empty when none were
        // sent.
        int before = sender.getMessages().size();
        server.dispatchCommand(sender, line);
        return String.join("\n", sender.getMessages().subList(before, sender.getMessages().size()));
    }

    String console(String line) {
        return run(server.getConsoleSender(), line);
    }

    String lastMessage(CommandSender sender) {
        // Fails when the sender has no messages.
        return sender.getMessages().get(sender.getMessages().size() - 1);
    }

    /** An operator with the stand chosen and summoned. */
    Player summoned(String name, String stand) {
        // An operator, so choosing works before the SMP starts and on disabled stands.
        Player player = server.join(name, true);
        run(player, "/stand choose " + stand);
        run(player, "/stand summon");
        return player;
    }

    List<ArmorStand> armorStands() {
        return server.getWorld().getEntities().stream().filter(ArmorStand.class::isInstance).map(ArmorStand.class::cast).toList();
    }

    /** What the player carries: display names without colours, or types, with amounts above 1. */
    List<String> items(Player player) {
        // Empty slots are skipped. The rest keep slot order.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).map(ItemStack::toString).toList();
    }
}
