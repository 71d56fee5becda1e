/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/** The meta of leather armour, which also carries a dye colour. */
public class LeatherArmorMeta extends ItemMeta {
    private Color color;

    public void setColor(Color color) { this.color = color; }

    @Override
    public LeatherArmorMeta clone() {
        return (LeatherArmorMeta) super.clone();
    }
}
