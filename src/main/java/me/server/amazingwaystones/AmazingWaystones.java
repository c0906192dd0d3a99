/*
 * Turns a tagged brewing stand into a teleport waystone and runs the menus, chat prompts,
 * particles and countdown around it, keeping all waystone data in WaystoneManager. Placing the
 * item builds a barrier column with block displays and a hologram, then registers the waystone.
 * Right-clicking the column opens a 54-slot menu listing waystones by type; clicking a discovered
 * one teleports after an optional chat password and a five-second stand-still countdown. A
 * settings menu opened from that screen can rename the waystone, set its password or icon, toggle
 * the boosty type, or dismantle it. Pending chat input lives in per-player maps that the chat
 * handler consumes, and world changes run as region-scheduler tasks.
 */
package me.server.amazingwaystones;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One instance is the plugin, its event listener and the executor for the aws command, so every
 * handler shares the pending-input maps and the manager below.
 */
public class AmazingWaystones extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Assigned in onEnable before listeners are registered, so handlers can assume it is non-null.
     */
    public WaystoneManager manager;
    /**
     * Menus are recognised by their view title, so these exact strings, colour codes included, act
     * as identifiers in the click and close handlers.
     */
    public final String settingsGuiTitle = ChatColor.DARK_RED + "Настройки камня";
    public final String iconGuiTitle = ChatColor.DARK_GREEN + "Выберите иконку";

    /**
     * Concurrent maps because the chat handler runs off the main thread while menu clicks and
     * region tasks write the same entries; each maps a player to the waystone name or block
     * location that their next chat message applies to.
     */
    public final Map<Player, String> passwordExpectancy = new ConcurrentHashMap<>();
    public final Map<Player, Location> renamingExpectancy = new ConcurrentHashMap<>();
    public final Map<Player, Location> passwordSettingExpectancy = new ConcurrentHashMap<>();
    /**
     * Players are added when the icon picker opens and removed when they pick an item or close it.
     */
    public final Set<Player> iconChangingPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Holds each player's position at the start of a countdown; removing the entry is what cancels
     * the scheduled countdown steps.
     */
    public final Map<Player, Location> teleportQueue = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Waystones are loaded before listeners and the particle task start, so neither sees an
        // empty manager.
        this.manager = new WaystoneManager(this);
        manager.loadWaystones();

        getServer().getPluginManager().registerEvents(this, this);
        Objects.requireNonNull(getCommand("aws")).setExecutor(this);

        registerDefaultRecipe();
        startGlobalWaystoneParticles();

        getLogger().info("AmazingWaystones (Particles & Deluxe Screen) успешно включен!");
    }

    @Override
    public void onDisable() {
        // Persists whatever the manager holds at shutdown.
        manager.saveWaystones();
    }

    /**
     * Adds a crafting recipe whose result is the public core, the same item the give command hands
     * out for the public type.
     */
    private void registerDefaultRecipe() {
        ItemStack item = createWaystoneItem("public", ChatColor.GOLD + "Ядро путевого камня");
        NamespacedKey key = new NamespacedKey(this, "folia_waystone_public");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        // 'E' and 'P' both map to ender eyes, so the top centre and both middle sides are eyes
        // around a netherite ingot, with emeralds in the top corners and stone bricks along the
        // bottom.
        recipe.shape("IEI", "PBP", "KKK");
        recipe.setIngredient('I', Material.EMERALD);
        recipe.setIngredient('E', Material.ENDER_EYE);
        recipe.setIngredient('P', Material.ENDER_EYE);
        recipe.setIngredient('B', Material.NETHERITE_INGOT);
        recipe.setIngredient('K', Material.STONE_BRICKS);
        Bukkit.addRecipe(recipe);
    }

    /**
     * Builds the core item; the placement handler reads the type back from the first lore line, so
     * the words server, private and boosty in that line decide what is built.
     */
    public ItemStack createWaystoneItem(String type, String displayName) {
        ItemStack item = new ItemStack(Material.BREWING_STAND);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Тип: " + ChatColor.YELLOW + type);
            lore.add(ChatColor.GRAY + "Поставьте этот прибор, чтобы");
            lore.add(ChatColor.GRAY + "создать точку перемещения.");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("amazingwaystones.admin")) {
            sender.sendMessage(ChatColor.RED + "У вас нет прав администратора!");
            return true;
        }

        if (args.length >= 3 && args[0].equalsIgnoreCase("give")) {
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Игрок не найден!");
                return true;
            }

            // Any value other than server or private falls back to the public core, though the
            // confirmation echoes the lowercased argument as typed, e.g. "give Steve foo" hands
            // out a public core and reports type foo.
            String type = args[2].toLowerCase();
            ItemStack item;
            if (type.equals("server")) {
                item = createWaystoneItem("server", ChatColor.AQUA + "Админское ядро путевого камня");
            } else if (type.equals("private")) {
                item = createWaystoneItem("private", ChatColor.DARK_PURPLE + "Приватное ядро путевого камня");
            } else {
                item = createWaystoneItem("public", ChatColor.GOLD + "Ядро путевого камня");
            }

            target.getInventory().addItem(item);
            sender.sendMessage(ChatColor.GREEN + "Выдано ядро типа " + type + " игроку " + target.getName());
            return true;
        }
        sender.sendMessage(ChatColor.RED + "Использование: /aws give [Игрок] [server/private/public]");
        return true;
    }

    /**
     * Every 800 ms, after a 300 ms delay, an async task walks all waystones and hands each one's
     * drawing to the region that owns its location, because spawning particles has to happen on
     * that region's thread.
     */
    private void startGlobalWaystoneParticles() {
        AtomicInteger tickCounter = new AtomicInteger(0);

        Bukkit.getAsyncScheduler().runAtFixedRate(this, task -> {
            // Alternates 0,1,0,1 across runs, so the small inner ring is drawn only on even runs,
            // once every 1.6 seconds, while the large ground ring is drawn every run.
            int currentTick = tickCounter.getAndIncrement() % 2;

            for (String name : manager.getWaystonesList()) {
                Location loc = manager.getLocation(name);
                if (loc == null || loc.getWorld() == null) continue;
                String type = manager.getType(name);

                // Location and type are read on the async thread and captured, so the region task
                // draws whatever they held when the pass started.
                Bukkit.getRegionScheduler().run(this, loc, t -> {
                    if (type.equals("boosty")) {
                        spawnDynamicCircle(loc.clone().add(0.5, 0.1, 0.5), 5.0, 75, Particle.FLAME);
                        if (currentTick == 0) {
                            spawnDynamicCircle(loc.clone().add(0.5, 0.5, 0.5), 0.8, 14, Particle.LAVA);
                        }
                    } else {
                        spawnDynamicCircle(loc.clone().add(0.5, 0.1, 0.5), 5.0, 120, Particle.WITCH);
                        if (currentTick == 0) {
                            spawnDynamicCircle(loc.clone().add(0.5, 1.2, 0.5), 0.8, 12, Particle.PORTAL);
                        }
                    }
                });
            }
        }, 300, 800, TimeUnit.MILLISECONDS);
    }

    /**
     * Places count particles evenly around a horizontal circle: with radius 5 and count 120 the
     * step is 3 degrees, about 0.26 blocks of arc between particles.
     */
    private void spawnDynamicCircle(Location center, double radius, int count, Particle particle) {
        if (center.getWorld() == null) return;
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            double x = radius * Math.cos(angle);
            double z = radius * Math.sin(angle);

            // The centre is shifted in place and shifted back rather than copied for each point,
            // so callers must pass a throwaway clone, as every call here does.
            center.add(x, 0, z);
            center.getWorld().spawnParticle(particle, center, 1, 0, 0, 0, 0);
            center.subtract(x, 0, z);
        }
    }

    /**
     * Handles placement of a lore-tagged brewing stand: works out the type, picks a name and
     * defers building the column and registering the waystone to a region task.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (item.getType() != Material.BREWING_STAND || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return;
        List<String> lore = meta.getLore();

        // Later matches win: each line is checked for server, then private, then boosty, so "Тип:
        // private" gives private; lore with none of them stays public.
        String type = "public";
        for (String line : lore) {
            if (line.contains("server")) type = "server";
            if (line.contains("private")) type = "private";
            if (line.contains("boosty")) type = "boosty";
        }

        Player player = event.getPlayer();
        Block block = event.getBlock();
        Location baseLoc = block.getLocation();

        // The first stone in a column is named by X and Z only; if that name is taken, Y is added,
        // e.g. a block at 10,64,-3 becomes Камень_10_-3, or Камень_10_64_-3 if the first name
        // exists.
        String columnName = "Камень_" + baseLoc.getBlockX() + "_" + baseLoc.getBlockZ();
        String autoName = manager.getLocation(columnName) == null ? columnName : "Камень_" + baseLoc.getBlockX() + "_" + baseLoc.getBlockY() + "_" + baseLoc.getBlockZ();
        String finalType = type;

        // Runs as a task on the region that owns the placed block; the confirmation message below
        // is sent right away, before the task runs.
        Bukkit.getRegionScheduler().run(this, baseLoc, task -> {
            baseLoc.getBlock().setType(Material.BARRIER);
            baseLoc.clone().add(0, 1, 0).getBlock().setType(Material.BARRIER);
            baseLoc.clone().add(0, 2, 0).getBlock().setType(Material.BARRIER);

            manager.addWaystone(autoName, baseLoc, "", finalType, player.getUniqueId());
            manager.activateForPlayer(player.getUniqueId(), autoName);

            // Выбор красивого центрального блока (куба) в зависимости от типа портала
            Material centerMat = Material.GOLD_BLOCK;
            if (finalType.equals("server")) centerMat = Material.DIAMOND_BLOCK;
            else if (finalType.equals("private")) centerMat = Material.NETHERITE_BLOCK;
            else if (finalType.equals("boosty")) centerMat = Material.RESIN_BLOCK;

            // 1. Основание
            spawnBlockDisplay(baseLoc, Material.CHISELED_STONE_BRICKS, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);

            // 2. Крест-накрест
            spawnBlockDisplay(baseLoc, centerMat, -0.10f, 0.15f, 0.15f, 1.2f, 0.7f, 0.7f);
            // Display entities sit at the block's corner and are shifted then scaled: a 0.15
            // offset with 0.7 scale spans 0.15 to 0.85, centring the piece, while a -0.10 offset
            // with 1.2 scale spans -0.10 to 1.10, sticking out 0.1 on both sides to form the
            // cross.
            spawnBlockDisplay(baseLoc, centerMat, 0.15f, 0.15f, -0.10f, 0.7f, 0.7f, 1.2f);
            spawnBlockDisplay(baseLoc.clone().add(0, 1.0, 0), centerMat, 0.15f, 0.0f, 0.15f, 0.7f, 1.0f, 0.7f);

            // 3. Верхняя крышка
            spawnBlockDisplay(baseLoc.clone().add(0, 2.0, 0), Material.SMOOTH_STONE_SLAB, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);

            // Батарейка
            spawnBlockDisplay(baseLoc.clone().add(0, 2.0, 0), Material.POLISHED_ANDESITE, 0.2f, 0.05f, 0.2f, 0.6f, 0.6f, 0.6f);
            spawnBlockDisplay(baseLoc.clone().add(0, 2.0, 0), Material.POLISHED_ANDESITE, 0.3f, 0.4f, 0.3f, 0.4f, 0.4f, 0.4f);

            // The hologram floats just above the top block of the three-block column; the ARGB
            // colour with zero alpha gives the text no background.
            Location holoLoc = baseLoc.clone().add(0.5, 2.9, 0.5);
            TextDisplay display = holoLoc.getWorld().spawn(holoLoc, TextDisplay.class);
            String statusText = finalType.equals("boosty") ? ChatColor.GOLD + "" + ChatColor.BOLD + "[Boosty Скин]" : "[" + finalType + "]";
            display.setText(ChatColor.WHITE + autoName + "\n" + ChatColor.GREEN + ChatColor.BOLD + "Активен" + ChatColor.GRAY + "\n" + statusText);
            display.setBillboard(Display.Billboard.CENTER);
            display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
        });

        player.sendMessage(ChatColor.GREEN + "3D Путевой камень Modern успешно возведен!");
    }

    /**
     * Spawns a block display at loc with no rotation, translated by (tx,ty,tz) and scaled by
     * (sx,sy,sz) relative to the block's corner.
     */
    private void spawnBlockDisplay(Location loc, Material mat, float tx, float ty, float tz, float sx, float sy, float sz) {
        BlockDisplay display = loc.getWorld().spawn(loc, BlockDisplay.class);
        display.setBlock(mat.createBlockData());
        Transformation transformation = new Transformation(
                new Vector3f(tx, ty, tz),
                new Quaternionf(),
                new Vector3f(sx, sy, sz),
                new Quaternionf()
        );
        display.setTransformation(transformation);
    }

    /**
     * Cancels breaking of any block that the manager maps, through its base-location lookup, to a
     * registered waystone, so a waystone is removed only through the settings menu.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Location loc = event.getBlock().getLocation();
        Location baseLoc = manager.getBaseLocation(loc);

        String name = manager.getNameByLocation(baseLoc);
        if (name != null) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.RED + "Используйте кнопку 'Удалить' внутри меню настроек путевого камня!");
        }
    }

    /**
     * Right-clicking a registered block discovers the waystone for the player on first use and
     * opens the list with the filter reset to all; cancelling stops the normal block interaction.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        Location clickedLoc = block.getLocation();
        String name = manager.getNameByLocation(clickedLoc);

        if (name != null) {
            Player player = event.getPlayer();

            if (!manager.isActivatedBy(player.getUniqueId(), name)) {
                manager.activateForPlayer(player.getUniqueId(), name);
                player.sendMessage(ChatColor.GREEN + "✨ Вы открыли путевой камень: " + ChatColor.GOLD + name + ChatColor.GREEN + "!");
            }

            manager.setPlayerFilter(player.getUniqueId(), "all");
            openWaystoneGUI(player, clickedLoc);
            event.setCancelled(true);
        }
    }

    /**
     * Builds a 54-slot menu: a pane border, filter buttons at 1, 3, 5 and 7, the settings button
     * at 49, and waystone icons in the 28 inner slots in manager order.
     */
    public void openWaystoneGUI(Player player, Location currentBlockLoc) {
        String currentBlockName = manager.getNameByLocation(currentBlockLoc);
        String formattedTitle = ChatColor.BLUE + "Путевой камень: " + ChatColor.LIGHT_PURPLE + (currentBlockName != null ? currentBlockName : "");
        Inventory gui = Bukkit.createInventory(null, 54, formattedTitle);

        String currentFilter = manager.getPlayerFilter(player.getUniqueId());

        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }
        // Border slots are the top row (0-8), bottom row (45-53) and the first and last column;
        // slot 18, say, is filled because 18 % 9 == 0.
        for (int i = 0; i < 54; i++) {
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                gui.setItem(i, filler);
            }
        }

        gui.setItem(1, createFilterButton(Material.NETHER_STAR, "all", "Все путевые камни", currentFilter));
        gui.setItem(3, createFilterButton(Material.DIAMOND, "server", "Серверные камни", currentFilter));
        gui.setItem(5, createFilterButton(Material.GOLD_INGOT, "public", "Публичные камни", currentFilter));
        gui.setItem(7, createFilterButton(Material.NETHERITE_INGOT, "private", "Приватные камни", currentFilter));

        ItemStack settingsBtn = new ItemStack(Material.REPEATER);
        ItemMeta setMeta = settingsBtn.getItemMeta();
        if (setMeta != null) {
            setMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "⚙ Настройки этого камня");
            settingsBtn.setItemMeta(setMeta);
        }
        gui.setItem(49, settingsBtn);

        // The seven inner slots of rows one to four; once all 28 are used, the remaining matching
        // waystones are not listed.
        int[] validSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        int slotIndex = 0;

        for (String name : manager.getWaystonesList()) {
            if (slotIndex >= validSlots.length) break;

            String type = manager.getType(name);
            // Filtered-out waystones do not use a slot, so matches are packed from slot 10 onward.
            if (!currentFilter.equals("all") && !currentFilter.equals(type)) continue;

            boolean playerDiscovered = manager.isActivatedBy(player.getUniqueId(), name);
            // Undiscovered waystones show grey concrete, but their names stay in the display name,
            // which the click handler strips and uses as the teleport target.
            Material iconMat = playerDiscovered ? manager.getCustomIcon(name) : Material.GRAY_CONCRETE;

            ItemStack icon = new ItemStack(iconMat);
            ItemMeta meta = icon.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.LIGHT_PURPLE + name);
                List<String> lore = new ArrayList<>();

                UUID ownerUUID = manager.getOwner(name);
                String ownerName = "Администрация";
                if (ownerUUID != null) {
                    OfflinePlayer op = Bukkit.getOfflinePlayer(ownerUUID);
                    if (op.getName() != null) {
                        ownerName = op.getName();
                    }
                }
                lore.add(ChatColor.GRAY + "Владелец: " + ChatColor.YELLOW + ownerName);

                if (playerDiscovered) {
                    lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Активен");
                    String displayType = type.equals("boosty") ? "Boosty" : type;
                    lore.add(ChatColor.GRAY + "Тип: [" + displayType + "]");
                    lore.add("");
                    lore.add(ChatColor.AQUA + "▶ Нажмите для перемещения");
                } else {
                    lore.add(ChatColor.GRAY + "Неактивен");
                    lore.add(ChatColor.GRAY + "Тип: [" + type + "]");
                    lore.add("");
                    lore.add(ChatColor.RED + "❌ Вы еще не нашли этот камень в мире!");
                }
                meta.setLore(lore);
                icon.setItemMeta(meta);
            }
            gui.setItem(validSlots[slotIndex], icon);
            slotIndex++;
        }

        // Records which block the player is viewing; the click, icon and settings handlers resolve
        // the waystone from this location rather than from the menu.
        manager.setPlayerCurrentViewing(player.getUniqueId(), currentBlockLoc);
        player.openInventory(gui);
    }

    /**
     * The selected filter gets a green underlined name and an extra lore line; the click handler
     * tells buttons apart by slot, not by this styling.
     */
    private ItemStack createFilterButton(Material mat, String filterId, String name, String currentFilter) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            boolean isSelected = currentFilter.equals(filterId);
            String nameColor = isSelected ? ChatColor.GREEN + "" + ChatColor.UNDERLINE : ChatColor.YELLOW + "";
            meta.setDisplayName(nameColor + name);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Нажмите, чтобы отфильтровать список");
            if (isSelected) lore.add(ChatColor.GREEN + "● Сейчас выбрано");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Opens a 27-slot settings menu whose buttons the click handler tells apart only by item type:
     * name tag, tripwire hook, painting, orange dye and barrier.
     */
    public void openSettingsGUI(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, settingsGuiTitle);

        ItemStack nameBtn = new ItemStack(Material.NAME_TAG);
        ItemMeta nm = nameBtn.getItemMeta();
        if (nm != null) nm.setDisplayName(ChatColor.YELLOW + "✏ Изменить название");
        nameBtn.setItemMeta(nm);

        ItemStack passBtn = new ItemStack(Material.TRIPWIRE_HOOK);
        ItemMeta pm = passBtn.getItemMeta();
        if (pm != null) pm.setDisplayName(ChatColor.GOLD + "🔐 Установить/Снять пароль");
        passBtn.setItemMeta(pm);

        ItemStack iconBtn = new ItemStack(Material.PAINTING);
        ItemMeta im = iconBtn.getItemMeta();
        if (im != null) im.setDisplayName(ChatColor.GREEN + "🖼 Изменить значок (иконку)");
        iconBtn.setItemMeta(im);

        ItemStack boostyBtn = new ItemStack(Material.ORANGE_DYE);
        ItemMeta bm = boostyBtn.getItemMeta();
        if (bm != null) {
            bm.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "✴ Переключить Boosty Скин");
            List<String> bl = new ArrayList<>();
            bl.add(ChatColor.GRAY + "Доступно только спонсорам!");
            bm.setLore(bl);
            boostyBtn.setItemMeta(bm);
        }
        gui.setItem(15, boostyBtn);

        ItemStack delBtn = new ItemStack(Material.BARRIER);
        ItemMeta dm = delBtn.getItemMeta();
        if (dm != null) dm.setDisplayName(ChatColor.RED + "❌ Удалить путевой камень (Вернуть ядро)");
        delBtn.setItemMeta(dm);

        gui.setItem(9, nameBtn);
        gui.setItem(11, passBtn);
        gui.setItem(13, iconBtn);
        gui.setItem(17, delBtn);

        player.openInventory(gui);
    }

    /**
     * Handles clicks in the list, settings and icon menus; every click in them is cancelled so no
     * item can be taken, then the action depends on the menu and the clicked slot or item.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // The list's title carries a variable waystone name, so it is matched by prefix while the
        // other two are matched exactly.
        boolean isMainGui = title.startsWith(ChatColor.BLUE + "Путевой камень:");

        if (!isMainGui && !title.equals(settingsGuiTitle) && !title.equals(iconGuiTitle)) return;
        event.setCancelled(true);
        // The cancel above still applies to empty clicks, and nothing proceeds without a recorded
        // viewed block.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack clicked = event.getCurrentItem();
        Location currentBlock = manager.getPlayerCurrentViewing(player.getUniqueId());
        if (currentBlock == null) return;
        String currentName = manager.getNameByLocation(currentBlock);

        if (isMainGui) {
            // Raw slots 0-53 are the menu itself, so 1, 3, 5 and 7 are the filter buttons and
            // never the player's inventory; each sets the filter and rebuilds the menu.
            if (event.getRawSlot() == 1) {
                manager.setPlayerFilter(player.getUniqueId(), "all");
                openWaystoneGUI(player, currentBlock);
                return;
            } else if (event.getRawSlot() == 3) {
                manager.setPlayerFilter(player.getUniqueId(), "server");
                openWaystoneGUI(player, currentBlock);
                return;
            } else if (event.getRawSlot() == 5) {
                manager.setPlayerFilter(player.getUniqueId(), "public");
                openWaystoneGUI(player, currentBlock);
                return;
            } else if (event.getRawSlot() == 7) {
                manager.setPlayerFilter(player.getUniqueId(), "private");
                openWaystoneGUI(player, currentBlock);
                return;
            }

            // Settings open for the owner, for operators, or for anyone when the waystone has no
            // owner.
            if (clicked.getType() == Material.REPEATER) {
                UUID ownerUUID = manager.getOwner(currentName);
                if (ownerUUID != null && !ownerUUID.equals(player.getUniqueId()) && !player.isOp()) {
                    player.sendMessage(ChatColor.RED + "❌ Вы не являетесь владельцем этого путевого камня!");
                    return;
                }
                openSettingsGUI(player);
                return;
            }

            // The clicked icon's name with colours stripped is the target waystone name; nothing
            // happens unless the player has discovered that waystone.
            if (clicked.hasItemMeta() && clicked.getItemMeta().hasDisplayName()) {
                String targetName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());

                if (!manager.isActivatedBy(player.getUniqueId(), targetName)) return;
                String pass = manager.getPassword(targetName);
                // A null or empty password means unprotected; otherwise the menu closes and the
                // next chat message is checked against the password.
                if (pass != null && !pass.isEmpty()) {
                    player.closeInventory();
                    passwordExpectancy.put(player, targetName);
                    player.sendMessage(ChatColor.YELLOW + "🔐 Данный камень защищен. Введите пароль в чат:");
                } else {
                    startFoliaTeleportTimer(player, targetName);
                }
            }
            return;
        }

        if (title.equals(settingsGuiTitle)) {
            if (clicked.getType() == Material.NAME_TAG) {
                player.closeInventory();
                renamingExpectancy.put(player, currentBlock);
                player.sendMessage(ChatColor.YELLOW + "⌨ Введите новое название камня в чат:");
            } else if (clicked.getType() == Material.TRIPWIRE_HOOK) {
                player.closeInventory();
                passwordSettingExpectancy.put(player, currentBlock);
                player.sendMessage(ChatColor.RED + "🔐 Введите пароль в чат (или 'none' чтобы убрать):");
            } else if (clicked.getType() == Material.PAINTING) {
                // The icon picker is an empty nine-slot menu; the actual choice is made by
                // clicking an item in the player's own inventory, handled in onInventoryClickIcon.
                Inventory iconGui = Bukkit.createInventory(null, 9, iconGuiTitle);
                iconChangingPlayers.add(player);
                player.openInventory(iconGui);
                player.sendMessage(ChatColor.GREEN + "🖼 Кликните по предмету в вашем инвентаре снизу, чтобы выбрать значок!");
            } else if (clicked.getType() == Material.ORANGE_DYE) {
                player.closeInventory();
                // The boosty toggle is allowed only for names the manager lists; switching off
                // restores the type the manager kept from before boosty, and the hologram is
                // redrawn either way.
                if (!manager.isBoostyPlayer(player.getName())) {
                    player.sendMessage(ChatColor.RED + "❌ Ошибка: Ваш ник отсутствует в списке спонсоров Boosty!");
                    return;
                }
                String currentType = manager.getType(currentName);
                if (currentType.equals("boosty")) {
                    manager.setType(currentName, manager.getTypeBeforeBoosty(currentName));
                    player.sendMessage(ChatColor.GREEN + "✴ Скин Boosty успешно отключен. Возвращен обычный вид.");
                } else {
                    manager.setType(currentName, "boosty");
                    player.sendMessage(ChatColor.GOLD + "✴ Скин Boosty успешно активирован! Тотем покрылся смолой.");
                }
                manager.updateHologram(currentBlock, currentName, manager.getPassword(currentName));
            } else if (clicked.getType() == Material.BARRIER) {
                player.closeInventory();
                // Dismantling runs on the region owning the waystone: it clears the three column
                // blocks, removes the display entities, unregisters the waystone and gives back a
                // core.
                Bukkit.getRegionScheduler().run(this, currentBlock, task -> {
                    currentBlock.getBlock().setType(Material.AIR);
                    currentBlock.clone().add(0, 1, 0).getBlock().setType(Material.AIR);
                    currentBlock.clone().add(0, 2, 0).getBlock().setType(Material.AIR);

                    // The search box is centred 1.5 blocks above the base with half-extents 1.5,
                    // 3.5, 1.5, covering from two blocks below the base to five above, so it takes
                    // in every display and the hologram.
                    for (Entity entity : currentBlock.getWorld().getNearbyEntities(currentBlock.clone().add(0.5, 1.5, 0.5), 1.5, 3.5, 1.5)) {
                        if (entity instanceof BlockDisplay || entity instanceof TextDisplay) {
                            entity.remove();
                        }
                    }

                    // The type is read before the waystone is removed; a boosty stone gives back a
                    // public core, and server and private stones get their own names.
                    String type = manager.getType(currentName);
                    manager.removeWaystone(currentName);

                    String itemDisplayName = ChatColor.GOLD + "Ядро путевого камня";
                    if (type.equals("server")) itemDisplayName = ChatColor.AQUA + "Админское ядро путевого камня";
                    else if (type.equals("private")) itemDisplayName = ChatColor.DARK_PURPLE + "Приватное ядро путевого камня";
                    ItemStack dropItem = createWaystoneItem(type.equals("boosty") ? "public" : type, itemDisplayName);

                    // The item is handed over in a second task on the region at the player's
                    // location, since the player may be in a different region from the waystone.
                    Bukkit.getRegionScheduler().run(this, player.getLocation(), t -> {
                        player.getInventory().addItem(dropItem);
                        player.sendMessage(ChatColor.RED + "Путевой камень демонтирован. Ядро возвращено.");
                    });
                });
            }
        }
    }

    /**
     * Runs for the same clicks as onInventoryClick, which cancels them, so clicking an inventory
     * item only sets the icon to its material and never moves it.
     */
    @EventHandler
    public void onInventoryClickIcon(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(iconGuiTitle)) return;
        Player player = (Player) event.getWhoClicked();

        // Only clicks in the player's own inventory count; clicks in the empty picker slots are
        // ignored.
        if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) {
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem == null || clickedItem.getType() == Material.AIR) return;

            Location currentBlock = manager.getPlayerCurrentViewing(player.getUniqueId());
            if (currentBlock != null) {
                String name = manager.getNameByLocation(currentBlock);
                if (name != null) {
                    manager.setCustomIcon(name, clickedItem.getType());
                    player.sendMessage(ChatColor.GREEN + "🖼 Значок путевого камня изменен на: " + ChatColor.GOLD + clickedItem.getType().name());
                }
            }
            iconChangingPlayers.remove(player);
            player.closeInventory();
        }
    }

    /**
     * Closing the picker without choosing removes the player from the picker set.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getView().getTitle().equals(iconGuiTitle)) {
            iconChangingPlayers.remove(event.getPlayer());
        }
    }

    /**
     * Consumes at most one pending input per message, in the order password check, rename, set
     * password; the entry is removed first, so a wrong or rejected reply does not prompt again.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Cancelling keeps passwords and names out of public chat.
        if (passwordExpectancy.containsKey(player)) {
            event.setCancelled(true);
            String targetName = passwordExpectancy.remove(player);
            if (event.getMessage().equals(manager.getPassword(targetName))) {
                startFoliaTeleportTimer(player, targetName);
            } else {
                player.sendMessage(ChatColor.RED + "❌ Неверный пароль! Телепортация отменена.");
            }
        }
        else if (renamingExpectancy.containsKey(player)) {
            event.setCancelled(true);
            Location loc = renamingExpectancy.remove(player);
            String oldName = manager.getNameByLocation(loc);
            // Spaces and dots become underscores, e.g. "My Stone.1" becomes My_Stone_1; the rename
            // goes through only if the old block still resolves and the new name is unused.
            String newName = event.getMessage().replace(" ", "_").replace(".", "_");

            if (oldName != null && manager.getLocation(newName) == null) {
                manager.renameWaystone(oldName, newName);
                manager.updateHologram(loc, newName, manager.getPassword(newName));
                player.sendMessage(ChatColor.GREEN + "Камень переименован в: " + ChatColor.GOLD + newName);
            }
        }
        else if (passwordSettingExpectancy.containsKey(player)) {
            event.setCancelled(true);
            Location loc = passwordSettingExpectancy.remove(player);
            String name = manager.getNameByLocation(loc);
            String input = event.getMessage();

            if (name != null) {
                // "none" in any case stores an empty password, which the list click handler treats
                // as unprotected; any other text becomes the password exactly as typed.
                if (input.equalsIgnoreCase("none")) {
                    manager.setPassword(name, "");
                    manager.updateHologram(loc, name, "");
                    player.sendMessage(ChatColor.GREEN + "Камень теперь открытый (public)!");
                } else {
                    manager.setPassword(name, input);
                    manager.updateHologram(loc, name, input);
                    player.sendMessage(ChatColor.RED + "Установлен пароль [" + input + "]. Статус изменен на private.");
                }
            }
        }
    }

    /**
     * Players with the bypass permission teleport at once; others get six scheduled steps at 0 to
     * 5 seconds that show the countdown and teleport at the last step unless they have moved.
     */
    private void startFoliaTeleportTimer(Player player, String targetName) {
        if (player.hasPermission("amazingwaystones.bypass")) {
            executeFoliaTeleport(player, targetName);
            return;
        }

        // Closing the inventory is a player action, so it runs as a task on the region at the
        // player's location.
        Bukkit.getRegionScheduler().run(this, player.getLocation(), closeTask -> player.closeInventory());

        Location startLoc = player.getLocation().clone();
        teleportQueue.put(player, startLoc);
        String type = manager.getType(targetName);
        Particle tpParticle = type.equals("boosty") ? Particle.LAVA : Particle.PORTAL;

        // Step i shows 5 - i: steps 0 to 4 show 5 down to 1 with particles and a sound pitched 1.2
        // to 1.6, and step 5 only teleports.
        for (int i = 0; i <= 5; i++) {
            final int timeLeft = 5 - i;
            final int currentStep = i;

            Bukkit.getAsyncScheduler().runDelayed(this, timerTask -> {
                // A step whose player has left the queue does nothing, so one cancellation stops
                // all later steps.
                if (!teleportQueue.containsKey(player)) return;

                Bukkit.getRegionScheduler().run(this, player.getLocation(), regionTask -> {
                    Location currentLoc = player.getLocation();
                    // A squared distance over 0.09 means the player moved more than 0.3 blocks
                    // from where the countdown started.
                    if (startLoc.distanceSquared(currentLoc) > 0.09) {
                        teleportQueue.remove(player);
                        player.sendTitle(" ", " ", 0, 5, 0);
                        player.sendMessage(ChatColor.RED + "❌ Вы сдвинулись! Телепортация отменена.");
                        return;
                    }

                    if (timeLeft > 0) {
                        player.sendTitle(ChatColor.GOLD + "" + ChatColor.BOLD + timeLeft, ChatColor.AQUA + "Не двигайтесь!", 0, 22, 0);
                        player.sendActionBar(ChatColor.YELLOW + "До перемещения осталось: " + timeLeft + " сек.");

                        for (double y = 0; y <= 2.0; y += 0.4) {
                            player.getWorld().spawnParticle(tpParticle, currentLoc.clone().add(0, y, 0), 4, 0.2, 0.0, 0.2, 0.0);
                        }
                        player.playSound(currentLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 0.4f, 1.2f + (currentStep * 0.1f));
                    }

                    // The queue entry is removed before teleporting so no leftover step can act on
                    // this countdown.
                    if (currentStep == 5) {
                        teleportQueue.remove(player);
                        player.sendTitle(" ", " ", 0, 5, 0);
                        executeFoliaTeleport(player, targetName);
                    }
                });
            }, i, TimeUnit.SECONDS);
        }
    }

    /**
     * Does nothing if the target name no longer resolves; the message and sound play only when the
     * asynchronous teleport reports success.
     */
    private void executeFoliaTeleport(Player player, String targetName) {
        Location targetLoc = manager.getLocation(targetName);
        if (targetLoc != null) {
            // Lands on the block centre in X, one block above the base and one block over in +Z,
            // beside the barrier column rather than inside it.
            Location tpLoc = targetLoc.clone().add(0.5, 1.0, 1.5);
            player.teleportAsync(tpLoc).thenAccept(success -> {
                if (success) {
                    player.sendMessage(ChatColor.GREEN + "Вы успешно прибыли!");
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                }
            });
        }
    }
}
