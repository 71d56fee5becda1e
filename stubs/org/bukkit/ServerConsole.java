/* Stand-in for the server, which the registries here do not serve: its console. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Loads the plugin with its data folder in run/plugins, then takes one action a line from
 * standard input (the README lists them) until the input ends or "stop", and disables it.
 */
public final class ServerConsole {
    private ServerConsole() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.loadPlugin(new File("run/plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(server, line.stripLeading());
            } catch (RuntimeException ex) {
                System.out.println("! " + ex);
            }
        }
        server.shutdown();
    }

    private static void run(Server server, String line) throws InterruptedException {
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        String[] w = line.split("\\s+");
        if (w[0].equals("join")) {
            server.join(w[1], w.length > 2 && w[2].equals("op"));
            return;
        }
        if (w[0].equals("tick")) {
            server.tick(Integer.parseInt(w[1]));
            return;
        }
        if (w[0].equals("entities")) {
            for (Entity entity : server.getWorld().getEntities()) {
                if (entity instanceof ArmorStand stand) {
                    System.out.println("armor stand " + ChatColor.stripColor(stand.getCustomName()) + " at " + stand.getLocation()
                            + " wearing " + stand.getEquipment().getItems().entrySet().stream()
                            .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(", ")));
                } else if (entity instanceof Item item) {
                    System.out.println("dropped " + item.getItemStack() + " at " + item.getLocation());
                } else if (entity instanceof Player player) {
                    System.out.println("player " + player.getName() + " at " + player.getLocation());
                }
            }
            return;
        }
        if (w.length > 1 && w[1].startsWith("/")) {
            Player sender = Bukkit.getPlayerExact(w[0]);
            if (sender == null) throw new IllegalArgumentException("no player " + w[0] + " online");
            server.dispatchCommand(sender, line.substring(line.indexOf('/')));
            return;
        }
        Player player = w.length > 1 ? Bukkit.getPlayerExact(w[1]) : null;
        if (player == null) throw new IllegalArgumentException("unknown line, or no such player online: " + line);
        switch (w[0]) {
            case "quit" -> server.quit(player);
            case "tab" -> System.out.println("completions: " + server.tabComplete(player, line.substring(line.indexOf('/'))));
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "offhand" -> {
                int slot = Integer.parseInt(w[2]);
                ItemStack off = player.getInventory().getItemInOffHand();
                player.getInventory().setItemInOffHand(player.getInventory().getItem(slot));
                player.getInventory().setItem(slot, off.getAmount() > 0 ? off : null);
            }
            case "sneak" -> player.setSneaking(w.length < 3 || w[2].equals("on"));
            case "use" -> System.out.println("cancelled: " + player.rightClick(w.length > 2 && w[2].equals("off") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND));
            case "swap" -> System.out.println("cancelled: " + player.swapHands());
            case "click" -> {
                System.out.println("cancelled: " + player.click(Integer.parseInt(w[2])));
                System.out.println("window: " + (player.getOpenInventory() == null ? "closed" : player.getOpenInventory().getTitle()));
            }
            case "hit" -> {
                Player target = Bukkit.getPlayerExact(w[2]);
                if (target == null) throw new IllegalArgumentException("no player " + w[2] + " online");
                target.damage(Double.parseDouble(w[3]), player);
                System.out.println(target.getName() + " health: " + target.getHealth());
            }
            case "respawn" -> player.respawn();
            case "armorstand" -> System.out.println("cancelled: " + player.manipulateNearestArmorStand());
            case "pickup" -> player.pickUpItems();
            case "move" -> player.teleport(new Location(player.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    Double.parseDouble(w[4]), w.length > 5 ? Float.parseFloat(w[5]) : player.getLocation().getYaw(), 0));
            case "show" -> show(player);
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    private static void show(Player player) {
        System.out.println(player.getName() + ": health " + player.getHealth() + "/" + player.getMaxHealth() + (player.isDead() ? " (dead)" : "")
                + ", at " + player.getLocation() + ", velocity " + player.getVelocity() + (player.isSneaking() ? ", sneaking" : ""));
        System.out.println("effects: " + player.getActivePotionEffects().stream()
                .map(e -> e.type() + " " + (e.amplifier() + 1) + " (" + e.duration() + " ticks)").collect(Collectors.joining(", ")));
        ItemStack[] contents = player.getInventory().getContents();
        StringBuilder items = new StringBuilder();
        for (int slot = 0; slot < 36; slot++) {
            if (contents[slot] != null) items.append(slot).append('=').append(contents[slot]).append("; ");
        }
        System.out.println("inventory: " + items + "main hand (slot " + player.getInventory().getHeldItemSlot() + "): "
                + player.getInventory().getItemInMainHand() + ", off hand: " + player.getInventory().getItemInOffHand());
        if (player.getOpenInventory() == null) return;
        ItemStack[] window = player.getOpenInventory().getTopInventory().getContents();
        StringBuilder slots = new StringBuilder();
        for (int slot = 0; slot < window.length; slot++) {
            if (window[slot] != null) slots.append(slot).append('=').append(window[slot]).append("; ");
        }
        System.out.println("window \"" + player.getOpenInventory().getTitle() + "\": " + slots);
    }
}
