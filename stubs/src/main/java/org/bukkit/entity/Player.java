// Stand-in for the Paper API (not the real one): an online player; what reaches the player is printed by the host.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements OfflinePlayer, CommandSender {
    private final Server server;
    private final String name;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private Location location;
    private InventoryView view;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    /** Derived from the name, so the same after a restart. */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    @Override
    public String getName() { return name; }

    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + ChatColor.stripColor(message)); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        sendMessage("title: " + title + " / " + subtitle);
    }

    public void sendActionBar(String message) { sendMessage("action bar: " + message); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sendMessage("sound: " + sound + " pitch " + pitch);
    }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public void teleport(Location location) { this.location = location.clone(); }

    public CompletableFuture<Boolean> teleportAsync(Location location) {
        teleport(location);
        sendMessage("teleported to " + location);
        return CompletableFuture.completedFuture(true);
    }

    public Inventory getInventory() { return inventory; }

    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory top) {
        // No open event is fired here, whereas Bukkit fires InventoryOpenEvent and leaves the menu
        // closed when a handler cancels it.
        closeInventory();
        view = new InventoryView(top, this);
        sendMessage("opened: " + top.getTitle());
        return view;
    }

    public void closeInventory() {
        if (view == null) return;
        InventoryView closed = view;
        view = null;
        sendMessage("closed: " + closed.getTitle());
        server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }
}
