// Stand-in for the Paper/Folia server (not the real one): one world named "world", its players, and the plug-in
// loaded from plugin.yml. Its console reads players' actions as typed lines (see README.md) and prints all that
// reaches a player.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<ShapedRecipe> recipes = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final RegionScheduler regionScheduler = new RegionScheduler(asyncScheduler);
    private final List<String> output = new ArrayList<>();
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** The console: the server's folder is the first argument, target/server if none. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "target/server"));
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) server.run(line);
            } catch (RuntimeException e) {
                server.print("error: " + e);
            }
        }
        server.disable();
    }

    public File getFolder() { return folder; }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** All that the server has printed. */
    public List<String> getOutput() { return output; }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    /**
     * Only an exact, case-sensitive name is found here, whereas Bukkit's getPlayer by name falls
     * back to an online player whose name starts with the given text, ignoring case.
     */
    public Player getPlayer(String name) { return players.get(name); }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : players.values()) if (player.getUniqueId().equals(uuid)) return player;
        return () -> null;
    }

    /**
     * The holder is ignored here, whereas a Bukkit inventory keeps its holder and returns it from
     * getHolder.
     */
    public Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }

    public boolean addRecipe(ShapedRecipe recipe) { return recipes.add(recipe); }

    public PluginManager getPluginManager() { return pluginManager; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }

    public RegionScheduler getRegionScheduler() { return regionScheduler; }

    /** Loads the plug-in that plugin.yml names, with its commands, and enables it. */
    @SuppressWarnings("unchecked")
    public void enable() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command, new PluginCommand(command));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        plugin.onEnable();
        asyncScheduler.advance(0);
    }

    /** Disables the plug-in and drops all that it registered. */
    public void disable() {
        players.values().forEach(Player::closeInventory);
        plugin.onDisable();
        pluginManager.clear();
        asyncScheduler.cancelAll();
        recipes.clear();
        commands.clear();
    }

    /** Performs one console line, then runs the tasks that it made due. */
    public void run(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> players.computeIfAbsent(words[1], name -> new Player(this, name, new Location(world, 0, 64, 0)));
            case "op" -> players.get(words[1]).setOp(true);
            case "look" -> look(location(words, 1));
            case "particles" -> world.takeParticleCounts().forEach((particle, count) -> print(particle + ": " + count));
            case "wait" -> asyncScheduler.advance((long) (Double.parseDouble(words[1]) * 1000));
            case "restart" -> {
                disable();
                enable();
            }
            default -> act(players.get(words[0]), words, line);
        }
        asyncScheduler.advance(0);
    }

    private void act(Player player, String[] words, String line) {
        if (player == null || words.length < 2) throw new IllegalArgumentException("no player or action: " + line);
        if (words[1].startsWith("/")) {
            PluginCommand command = commands.get(words[1].substring(1));
            if (command == null) player.sendMessage("Unknown command");
            else command.getExecutor().onCommand(player, command, command.getName(), Arrays.copyOfRange(words, 2, words.length));
            return;
        }
        switch (words[1]) {
            case "chat" -> {
                String text = line.trim().split(" +", 3)[2];
                if (!fire(new AsyncPlayerChatEvent(player, text))) {
                    players.values().forEach(other -> other.sendMessage("<" + player.getName() + "> " + text));
                }
            }
            case "craft" -> {
                Material[] grid = new Material[9];
                for (int i = 0; i < 9; i++) grid[i] = words[2 + i].equals("-") ? null : Material.valueOf(words[2 + i]);
                ShapedRecipe recipe = recipes.stream().filter(r -> r.matches(grid)).findFirst().orElse(null);
                if (recipe == null) player.sendMessage("no recipe");
                else {
                    player.getInventory().addItem(recipe.getResult());
                    player.sendMessage("crafted: " + describe(recipe.getResult()));
                }
            }
            case "place" -> {
                int slot = Integer.parseInt(words[2]);
                ItemStack item = player.getInventory().getItem(slot);
                if (item == null) throw new IllegalArgumentException("slot " + slot + " is empty");
                Block block = location(words, 3).getBlock();
                Material before = block.getType();
                block.setType(item.getType());
                // On success the whole stack in the slot is removed, whereas in the game a
                // survival-mode player loses only one item of it.
                if (fire(new BlockPlaceEvent(player, block, item))) block.setType(before);
                else player.getInventory().setItem(slot, null);
            }
            case "break" -> {
                Block block = location(words, 2).getBlock();
                // An uncancelled break only turns the block to air and drops nothing, whereas in
                // the game the block's drops fall for a player in survival mode.
                if (!fire(new BlockBreakEvent(player, block))) block.setType(Material.AIR);
            }
            case "use" -> fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, location(words, 2).getBlock()));
            // Firing the event is the whole click: nothing moves even when no handler cancels it,
            // whereas in the game an uncancelled click picks up or places items.
            case "click" -> fire(new InventoryClickEvent(openView(player), Integer.parseInt(words[2])));
            case "close" -> player.closeInventory();
            case "move" -> player.teleport(location(words, 2));
            case "inv" -> show(player.getInventory());
            case "view" -> show(openView(player).getTopInventory());
            default -> throw new IllegalArgumentException("no such action: " + line);
        }
    }

    /** Calls the event's handlers and tells whether one cancelled it. */
    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private static InventoryView openView(Player player) {
        if (player.getOpenInventory() == null) throw new IllegalStateException(player.getName() + " has no menu open");
        return player.getOpenInventory();
    }

    private Location location(String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]));
    }

    private void show(Inventory inventory) {
        print(ChatColor.stripColor(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) print("  " + slot + ": " + describe(inventory.getItem(slot)));
        }
    }

    private static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getItemMeta().hasDisplayName()) text.append(" \"").append(item.getItemMeta().getDisplayName()).append('"');
        if (item.getItemMeta().hasLore()) item.getItemMeta().getLore().forEach(line -> text.append(" | ").append(line));
        return ChatColor.stripColor(text.toString());
    }

    private void look(Location at) {
        for (int dy = 0; dy < 3; dy++) {
            print("block " + at.getBlockX() + " " + (at.getBlockY() + dy) + " " + at.getBlockZ() + ": "
                    + world.getType(at.getBlockX(), at.getBlockY() + dy, at.getBlockZ()));
        }
        for (Entity entity : world.getNearbyEntities(at, 3, 3, 3)) {
            print(entity instanceof TextDisplay text ? "text: " + ChatColor.stripColor(text.getText()).replace("\n", " / ")
                    : "block display: " + ((BlockDisplay) entity).getBlock().getMaterial() + " at " + entity.getLocation());
        }
    }
}
