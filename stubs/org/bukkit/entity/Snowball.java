/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/** A thrown snowball; with no physics in the stand-in it stays where it was launched. */
public class Snowball extends Entity {
    public Snowball(World world, Location location) {
        super(world, location);
    }
}
