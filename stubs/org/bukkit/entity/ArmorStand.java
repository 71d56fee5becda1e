/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.EntityEquipment;

/**
 * An armor stand with equipment. Gravity, collision, sound and its look are physics and
 * rendering, which the stand-in accepts and does nothing with.
 */
public class ArmorStand extends LivingEntity {
    private final EntityEquipment equipment = new EntityEquipment();

    public ArmorStand(World world, Location location) {
        super(world, location);
    }

    public EntityEquipment getEquipment() { return equipment; }

    public void setGravity(boolean gravity) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCollidable(boolean collidable) {
    }

    public void setBasePlate(boolean basePlate) {
    }

    public void setArms(boolean arms) {
    }

    public void setSmall(boolean small) {
    }

    public void setCanPickupItems(boolean canPickupItems) {
    }
}
