/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class PlayerArmorStandManipulateEvent extends PlayerEvent {
    private final ArmorStand rightClicked;

    public PlayerArmorStandManipulateEvent(Player player, ArmorStand rightClicked) {
        super(player);
        this.rightClicked = rightClicked;
    }

    public ArmorStand getRightClicked() { return rightClicked; }
}
