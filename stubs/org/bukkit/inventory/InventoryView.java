/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.inventory;

/** The window a player has open. */
public class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() { return top; }
    public String getTitle() { return top.getTitle(); }
}
