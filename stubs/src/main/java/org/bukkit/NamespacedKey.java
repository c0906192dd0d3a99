// Stand-in for the Paper API (not the real one): a plug-in's key for a recipe.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class NamespacedKey {
    private final String key;

    public NamespacedKey(JavaPlugin plugin, String key) { this.key = plugin.getName().toLowerCase() + ":" + key; }
}
