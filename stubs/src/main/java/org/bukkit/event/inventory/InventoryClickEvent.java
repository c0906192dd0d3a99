// Stand-in for the Paper API (not the real one): a player clicks a raw slot of the open view: the top inventory's
// slots first, then the player's own.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view.getPlayer());
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public InventoryView getView() { return view; }

    public int getRawSlot() { return rawSlot; }

    public Player getWhoClicked() { return getPlayer(); }

    public Inventory getClickedInventory() {
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : getPlayer().getInventory();
    }

    public ItemStack getCurrentItem() {
        int topSize = view.getTopInventory().getSize();
        return getClickedInventory().getItem(rawSlot < topSize ? rawSlot : rawSlot - topSize);
    }
}
