/*
 * Keeps a registry of waystones in memory, keyed by name, with one concurrent map per attribute
 * (location, password, type, icon, owner, type before boosty), plus each player's list of
 * activated waystones, and mirrors all of it to waystones.yml. loadWaystones fills the maps and
 * the config object that saveWaystones later reads, so it has to run first. Every persistent
 * mutator then rewrites the whole file. updateHologram turns a waystone's type and password into
 * label text and an indicator block on nearby display entities. The lookup helpers map a block
 * position back to a waystone name or to its base location.
 */
package me.server.amazingwaystones;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;

public class WaystoneManager {
    private final AmazingWaystones plugin;
    private final File file;
    private FileConfiguration config;

    /**
     * These maps share the waystone name as key, so add, remove and rename have to touch each of
     * them together to keep them aligned.
     */
    private final Map<String, Location> waystones = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, Material> customIcons = new ConcurrentHashMap<>();
    private final Map<String, UUID> owners = new ConcurrentHashMap<>();
    /**
     * Holds the type a waystone had before it was switched to boosty; the only write in this class
     * is setType.
     */
    private final Map<String, String> typesBeforeBoosty = new ConcurrentHashMap<>();
    
    /**
     * Lists are CopyOnWriteArrayList so saveWaystones can iterate them while activateForPlayer
     * appends.
     */
    private final Map<UUID, List<String>> playerActivations = new ConcurrentHashMap<>();
    /**
     * The GUI and filter tracking maps are never written to the file, so they are lost on restart.
     */
    private final Map<UUID, Location> playerGuiTracking = new ConcurrentHashMap<>();
    private final Map<UUID, String> playerFilterTracking = new ConcurrentHashMap<>();

    private final Set<String> boostyPlayers = new HashSet<>(Arrays.asList(
            "Player_Alpha", "Player_Bravo", "Player_Charlie", "Player_Delta", "Player_Echo", "Player_Foxtrot", "Player_Golf", "Player_Hotel", "Player_India"
    ));

    public WaystoneManager(AmazingWaystones plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "waystones.yml");
    }

    /**
     * String equality in the set makes this an exact, case-sensitive match on the player name.
     */
    public boolean isBoostyPlayer(String name) { return boostyPlayers.contains(name); }

    public void loadWaystones() {
        if (!file.exists()) {
            // Creates the plugin data folder first, because createNewFile fails if the parent
            // directory does not exist.
            file.getParentFile().mkdirs();
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        config = YamlConfiguration.loadConfiguration(file);
        if (config.contains("waypoints")) {
            for (String key : config.getConfigurationSection("waypoints").getKeys(false)) {
                String world = config.getString("waypoints." + key + ".world");
                double x = config.getDouble("waypoints." + key + ".x");
                double y = config.getDouble("waypoints." + key + ".y");
                double z = config.getDouble("waypoints." + key + ".z");
                String pass = config.getString("waypoints." + key + ".password", "");
                String type = config.getString("waypoints." + key + ".type", "public");
                String iconStr = config.getString("waypoints." + key + ".icon", "LODESTONE");
                String ownerStr = config.getString("waypoints." + key + ".owner", "");

                // An absent or empty owner field leaves the waystone with no owner entry, so
                // getOwner returns null for it.
                if (!ownerStr.isEmpty()) owners.put(key, UUID.fromString(ownerStr));
                String typeBeforeBoosty = config.getString("waypoints." + key + ".typeBeforeBoosty", "");
                if (!typeBeforeBoosty.isEmpty()) typesBeforeBoosty.put(key, typeBeforeBoosty);

                // If the world is not loaded, Bukkit.getWorld gives null and the location has no
                // world; saveWaystones then falls back to the world name stored in the loaded
                // config.
                Location loc = new Location(Bukkit.getWorld(world), x, y, z);
                waystones.put(key, loc);
                passwords.put(key, pass);
                types.put(key, type);
                
                // An unknown material name falls back to LODESTONE, so the icon map never holds
                // null.
                Material mat = Material.getMaterial(iconStr);
                customIcons.put(key, mat != null ? mat : Material.LODESTONE);
            }
        }
        if (config.contains("activations")) {
            for (String uuidStr : config.getConfigurationSection("activations").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                List<String> list = config.getStringList("activations." + uuidStr);
                playerActivations.put(uuid, new CopyOnWriteArrayList<>(list));
            }
        }
    }

    /**
     * Builds a fresh YamlConfiguration instead of editing the old one, so waystones removed from
     * the maps disappear from the file; the previous config is kept only to recover world names.
     */
    public synchronized void saveWaystones() {
        FileConfiguration saved = config;
        config = new YamlConfiguration();
        for (Map.Entry<String, Location> entry : waystones.entrySet()) {
            String name = entry.getKey();
            Location loc = entry.getValue();
            config.set("waypoints." + name + ".world", loc.getWorld() != null ? loc.getWorld().getName() : saved.getString("waypoints." + name + ".world"));
            config.set("waypoints." + name + ".x", loc.getX());
            config.set("waypoints." + name + ".y", loc.getY());
            config.set("waypoints." + name + ".z", loc.getZ());
            config.set("waypoints." + name + ".password", passwords.getOrDefault(name, ""));
            config.set("waypoints." + name + ".type", types.getOrDefault(name, "public"));
            config.set("waypoints." + name + ".icon", customIcons.getOrDefault(name, Material.LODESTONE).name());
            // Owner and typeBeforeBoosty are written only when present, matching the empty-string
            // defaults that loadWaystones treats as absent.
            if (owners.get(name) != null) config.set("waypoints." + name + ".owner", owners.get(name).toString());
            if (typesBeforeBoosty.get(name) != null) config.set("waypoints." + name + ".typeBeforeBoosty", typesBeforeBoosty.get(name));
        }
        for (Map.Entry<UUID, List<String>> entry : playerActivations.entrySet()) {
            config.set("activations." + entry.getKey().toString(), entry.getValue());
        }
        // Writes synchronously on the calling thread, and a failed write is only printed, leaving
        // the in-memory state unchanged.
        try { config.save(file); } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * The icon is reset to LODESTONE for a new waystone, and an existing name is overwritten in
     * every map.
     */
    public void addWaystone(String name, Location loc, String pass, String type, UUID owner) {
        waystones.put(name, loc);
        passwords.put(name, pass);
        types.put(name, type);
        owners.put(name, owner);
        customIcons.put(name, Material.LODESTONE);
        saveWaystones();
    }

    /**
     * Activation lists are not touched here, so players keep the removed name in their lists.
     */
    public void removeWaystone(String name) {
        waystones.remove(name);
        passwords.remove(name);
        types.remove(name);
        customIcons.remove(name);
        owners.remove(name);
        typesBeforeBoosty.remove(name);
        saveWaystones();
    }

    public void renameWaystone(String oldName, String newName) {
        if (waystones.containsKey(oldName)) {
            // Each attribute is removed from its map and then put back under the new name; any
            // entry already held under newName is overwritten.
            Location loc = waystones.remove(oldName);
            String pass = passwords.remove(oldName);
            String type = types.remove(oldName);
            Material icon = customIcons.remove(oldName);
            UUID owner = owners.remove(oldName);
            String typeBeforeBoosty = typesBeforeBoosty.remove(oldName);

            waystones.put(newName, loc);
            passwords.put(newName, pass);
            types.put(newName, type);
            customIcons.put(newName, icon);
            // Owner and typeBeforeBoosty are optional, so they are re-added only when the old name
            // had them.
            if (owner != null) owners.put(newName, owner);
            if (typeBeforeBoosty != null) typesBeforeBoosty.put(newName, typeBeforeBoosty);

            // Moves the renamed entry to the end of each player's list rather than keeping its
            // position, and saves once after every list is updated.
            for (List<String> active : playerActivations.values()) {
                if (active.contains(oldName)) {
                    active.remove(oldName);
                    active.add(newName);
                }
            }
            saveWaystones();
        }
    }

    // Обновляет текст голограммы и блок-индикатор над столбом
    public void updateHologram(Location baseLoc, String name, String pass) {
        // A non-empty password marks the waystone as private for indicator purposes, whatever its
        // stored type.
        final boolean isPrivate = pass != null && !pass.isEmpty();
        final String type = getType(name);

        Material targetCenterMat = Material.GOLD_BLOCK;
        String coloredType = "[" + type + "]";
        // The type picks the block. For example, server with a password gives NETHERITE_BLOCK and
        // server without one gives DIAMOND_BLOCK. A public waystone with a password gives
        // EMERALD_BLOCK and the label [private]. Any other type keeps GOLD_BLOCK.
        if (type.equals("boosty")) {
            targetCenterMat = Material.RESIN_BLOCK; 
            coloredType = ChatColor.GOLD + "" + ChatColor.BOLD + "[Boosty Скин]";
        } else if (type.equals("server")) {
            targetCenterMat = isPrivate ? Material.NETHERITE_BLOCK : Material.DIAMOND_BLOCK; 
            coloredType = "[" + type + "]";
        } else if (isPrivate) {
            targetCenterMat = Material.EMERALD_BLOCK; 
            coloredType = "[private]";
        }

        final Material finalMat = targetCenterMat;
        final String finalTypeStr = coloredType;

        // Entities are read and changed inside the region scheduler task for baseLoc, which runs
        // on the thread that owns that region.
        Bukkit.getRegionScheduler().run(plugin, baseLoc, task -> {
            // Ищем дисплеи вокруг столба
            Collection<Entity> entities = baseLoc.getWorld().getNearbyEntities(baseLoc.clone().add(0.5, 1.5, 0.5), 1.5, 2.0, 1.5);
            // Every TextDisplay in the search box, which is centred 1.5 blocks above the base
            // block's centre, gets the same three-line label.
            String text = ChatColor.WHITE + name + "\n" + ChatColor.GREEN + ChatColor.BOLD + "Активен" + ChatColor.GRAY + "\n" + finalTypeStr;
            
            for (Entity e : entities) {
                if (e instanceof TextDisplay) ((TextDisplay) e).setText(text);
                if (e instanceof BlockDisplay) {
                    BlockDisplay bd = (BlockDisplay) e;
                    Material currentMat = bd.getBlock().getMaterial();
                    // Проверяем все возможные цвета верхнего блока, чтобы не спутать
                    if (currentMat == Material.GOLD_BLOCK || currentMat == Material.DIAMOND_BLOCK || 
                        currentMat == Material.EMERALD_BLOCK || currentMat == Material.NETHERITE_BLOCK || 
                        currentMat == Material.RESIN_BLOCK) {
                        // Only displays that currently show one of the five indicator materials
                        // are replaced, so other block displays near the pillar keep their blocks.
                        bd.setBlock(finalMat.createBlockData());
                    }
                }
            }
        });
    }

    public void setPlayerCurrentViewing(UUID uuid, Location loc) { playerGuiTracking.put(uuid, loc); }
    public Location getPlayerCurrentViewing(UUID uuid) { return playerGuiTracking.get(uuid); }

    public void setPlayerFilter(UUID uuid, String filter) { playerFilterTracking.put(uuid, filter); }
    /**
     * Players with no stored filter get "all".
     */
    public String getPlayerFilter(UUID uuid) { return playerFilterTracking.getOrDefault(uuid, "all"); }

    public void activateForPlayer(UUID uuid, String name) {
        // Creates the player's list on first activation; the file is rewritten only when the name
        // was not already in the list.
        List<String> list = playerActivations.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(name)) { list.add(name); saveWaystones(); }
    }

    public boolean isActivatedBy(UUID uuid, String name) {
        // A player with no activations sees an empty list, so the result is false rather than an
        // exception.
        return playerActivations.getOrDefault(uuid, Collections.emptyList()).contains(name);
    }

    public void setPassword(String name, String pass) { 
        passwords.put(name, pass);
        // For server and boosty waystones only the password changes; otherwise the type follows
        // the password, for example "abc" sets private and "" sets public.
        if (!getType(name).equals("server") && !getType(name).equals("boosty")) {
            if (pass != null && !pass.isEmpty()) types.put(name, "private");
            else types.put(name, "public");
        }
        saveWaystones(); 
    }
    public String getPassword(String name) { return passwords.get(name); }

    public void setType(String name, String type) {
        // Switching to boosty records the current type, for example private; switching to any
        // other type drops the record, so getTypeBeforeBoosty falls back to public.
        if (type.equals("boosty")) typesBeforeBoosty.put(name, getType(name)); else typesBeforeBoosty.remove(name);
        types.put(name, type); saveWaystones();
    }
    public String getType(String name) { return types.getOrDefault(name, "public"); }
    public String getTypeBeforeBoosty(String name) { return typesBeforeBoosty.getOrDefault(name, "public"); }

    public void setCustomIcon(String name, Material mat) { customIcons.put(name, mat); saveWaystones(); }
    public Material getCustomIcon(String name) { return customIcons.getOrDefault(name, Material.LODESTONE); }

    public void setOwner(String name, UUID uuid) { owners.put(name, uuid); saveWaystones(); }
    public UUID getOwner(String name) { return owners.get(name); }

    /**
     * Returns the live key view of the map, so it reflects later adds and removes.
     */
    public Set<String> getWaystonesList() { return waystones.keySet(); }
    public Location getLocation(String name) { return waystones.get(name); }

    public String getNameByLocation(Location targetLoc) {
        for (Map.Entry<String, Location> entry : waystones.entrySet()) {
            Location loc = entry.getValue();
            // Compares block coordinates only, so any point inside the base block matches, and
            // returns null when no waystone shares that block.
            if (targetLoc.getWorld().equals(loc.getWorld()) && loc.getBlockX() == targetLoc.getBlockX() && loc.getBlockY() == targetLoc.getBlockY() && loc.getBlockZ() == targetLoc.getBlockZ()) return entry.getKey();
        }
        return null;
    }
	/**
	 * Finds the waystone whose column contains the clicked block, allowing the click to be up to
	 * two blocks above the base.
	 */
	public Location getBaseLocation(Location clickedLoc) {
        for (Location loc : waystones.values()) {
            if (clickedLoc.getWorld().equals(loc.getWorld()) &&
                loc.getBlockX() == clickedLoc.getBlockX() &&
                loc.getBlockZ() == clickedLoc.getBlockZ()) {
                int diffY = clickedLoc.getBlockY() - loc.getBlockY();
                // For a base at y 64, clicks at y 64, 65 or 66 return the base, and a click at y
                // 67 does not.
                if (diffY >= 0 && diffY <= 2) return loc;
            }
        }
        // With no match, the clicked location itself is returned instead of null.
        return clickedLoc; 
    }
}
