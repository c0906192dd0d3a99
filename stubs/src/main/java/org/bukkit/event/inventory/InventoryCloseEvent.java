// Stand-in for the Paper API (not the real one): a player's open inventory closes.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        super(view.getPlayer());
        this.view = view;
    }

    public InventoryView getView() { return view; }
}
