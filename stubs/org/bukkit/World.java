/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The one world and its entities. Particles, lightning and explosions are rendering: no-ops. */
public class World {
    private final List<Entity> entities = new ArrayList<>();

    /** The live list of the entities in this world. */
    public List<Entity> getEntities() { return entities; }

    public List<Player> getPlayers() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** The entities inside the box reaching dx, dy and dz from the location. */
    public List<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        // Compares entity positions only; Bukkit tests bounding boxes against the box.
        return entities.stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - location.getX()) <= dx && Math.abs(at.getY() - location.getY()) <= dy
                    && Math.abs(at.getZ() - location.getZ()) <= dz;
        }).toList();
    }

    /** Creates the entity, lets setup change it, then adds it to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getConstructor(World.class, Location.class).newInstance(this, location);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), ex);
        }
        setup.accept(entity);
        entities.add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(this, location, item);
        entities.add(dropped);
        return dropped;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    public void strikeLightningEffect(Location location) {
    }

    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        // Fixed false here; Bukkit returns false only when the explosion is cancelled.
        return false;
    }
}
