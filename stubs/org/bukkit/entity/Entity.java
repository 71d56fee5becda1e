/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Something in the world. The stand-in has no physics: a velocity is kept but moves nothing.
 * getLocation hands out a copy.
 */
public class Entity {
    private final UUID uuid;
    private final World world;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private boolean invulnerable;
    private boolean valid = true;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(World world, Location location) {
        this(world, location, UUID.randomUUID());
    }

    protected Entity(World world, Location location, UUID uuid) {
        this.world = world;
        this.location = location.clone();
        this.uuid = uuid;
    }

    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return world; }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    public void setVelocity(Vector velocity) { this.velocity = new Vector(velocity.getX(), velocity.getY(), velocity.getZ()); }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isValid() { return valid; }
    public boolean isDead() { return !valid; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** A name tag is rendering: accepted and not drawn. */
    public void setCustomNameVisible(boolean visible) {
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setRotation(yaw, pitch);
    }

    public void remove() {
        valid = false;
        world.getEntities().remove(this);
    }
}
