// Stand-in for the Paper API (not the real one): a player who may be offline; the name is null for one never seen.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
