/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A connected player. Operators have every permission, others none. The UUID comes from the
 * name, so a player keeps it across restarts. The public actions below are what the server does
 * when the player's client acts.
 */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private boolean online = true;
    private boolean sneaking;
    private InventoryView openInventory;

    public Player(World world, Location location, String name, boolean op) {
        // Same UUID an offline-mode server gives; online-mode servers use the account's UUID
        // instead.
        super(world, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() { return name; }
    public boolean isOp() { return op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * Always 20 in this stub; in Bukkit the food level falls and rises in play.
     */
    public int getFoodLevel() { return 20; }
    /**
     * Null when no window is open, unlike Bukkit, which then returns the player's own inventory
     * view.
     */
    public InventoryView getOpenInventory() { return openInventory; }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    public Location getEyeLocation() {
        // A fixed 1.62 even when sneaking, unlike Bukkit, which lowers a sneaking player's eye
        // height.
        return getLocation().add(0, 1.62, 0);
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
    }

    /** Sounds are rendering: accepted and not played. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public <T extends Entity> T launchProjectile(Class<T> type) {
        return getWorld().spawn(getEyeLocation(), type, projectile -> projectile.setVelocity(getLocation().getDirection()));
    }

    /** Drops what the death event leaves in its drop list and empties the inventory. */
    @Override
    protected void die() {
        List<ItemStack> drops = new ArrayList<>(Arrays.stream(inventory.getContents()).filter(Objects::nonNull).toList());
        call(new PlayerDeathEvent(this, drops));
        drops.forEach(item -> getWorld().dropItemNaturally(getLocation(), item));
        inventory.clear();
        closeInventory();
    }

    public void respawn() {
        setHealth(getMaxHealth());
        clearKiller();
        call(new PlayerRespawnEvent(this));
    }

    /** Right-clicks the air with the item in the given hand; returns whether it was cancelled. */
    public boolean rightClick(EquipmentSlot hand) {
        ItemStack item = hand == EquipmentSlot.OFF_HAND ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
        return call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, item.getAmount() > 0 ? item : null, hand));
    }

    /** The hands' items swap unless the event is cancelled. */
    public boolean swapHands() {
        if (call(new PlayerSwapHandItemsEvent(this))) return true;
        ItemStack main = inventory.getItemInMainHand();
        inventory.setItemInMainHand(inventory.getItemInOffHand());
        inventory.setItemInOffHand(main);
        return false;
    }

    /** Clicks a slot of the open window; returns whether the click was cancelled. */
    public boolean click(int slot) {
        if (openInventory == null) throw new IllegalStateException(name + " has no window open");
        return call(new InventoryClickEvent(openInventory, this, openInventory.getTopInventory().getItem(slot)));
    }

    /**
     * Right-clicks the nearest armor stand within 5 blocks, swapping hand items with it unless the
     * event is cancelled; returns whether it was cancelled.
     */
    public boolean manipulateNearestArmorStand() {
        ArmorStand stand = getWorld().getNearbyEntities(getLocation(), 5, 5, 5).stream()
                .filter(ArmorStand.class::isInstance).map(ArmorStand.class::cast)
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(getLocation())))
                .orElseThrow(() -> new IllegalStateException("no armor stand near " + name));
        if (call(new PlayerArmorStandManipulateEvent(this, stand))) return true;
        ItemStack held = stand.getEquipment().getItemInMainHand();
        stand.getEquipment().setItemInMainHand(inventory.getItemInMainHand());
        inventory.setItemInMainHand(held);
        return false;
    }

    /** Picks up the dropped items within 2 blocks that fit. */
    public void pickUpItems() {
        for (Entity entity : getWorld().getNearbyEntities(getLocation(), 2, 2, 2)) {
            if (entity instanceof Item item && inventory.addItem(item.getItemStack()).isEmpty()) item.remove();
        }
    }

    private boolean call(Event event) {
        Bukkit.getServer().getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
