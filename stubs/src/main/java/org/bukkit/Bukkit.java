// Stand-in for the Paper API (not the real one): static access to the running server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ShapedRecipe;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /**
     * Setting the server again here simply replaces the old one, whereas Bukkit throws when its
     * server is set a second time.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.getOfflinePlayer(uuid); }

    public static Inventory createInventory(Object holder, int size, String title) {
        return server.createInventory(holder, size, title);
    }

    public static boolean addRecipe(ShapedRecipe recipe) { return server.addRecipe(recipe); }

    public static AsyncScheduler getAsyncScheduler() { return server.getAsyncScheduler(); }

    public static RegionScheduler getRegionScheduler() { return server.getRegionScheduler(); }
}
