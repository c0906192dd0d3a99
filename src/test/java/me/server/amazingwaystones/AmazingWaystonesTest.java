/*
 * Drives the plug-in through console lines that join players, hand out and place waystone cores,
 * click menu slots, type in chat, advance time with wait (in seconds) and inspect blocks,
 * particles and the saved file. Each test gets its own temporary folder and freshly enabled
 * server, so nothing carries over between tests. Output accumulates for the whole server life, and
 * run returns only the slice its own lines added. Placement by the place helper fixes height 64
 * and z 0, so a stone at x 5 is named Камень_5_0 in the assertions.
 */
package me.server.amazingwaystones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plug-in, run through the stand-in server's console as a player would. */
class AmazingWaystonesTest {
    /**
     * JUnit makes a new directory per test; it is the server's root, and the plug-in's
     * waystones.yml lives under plugins/AmazingWaystones inside it.
     */
    @TempDir
    File folder;
    Server server;

    /** Loads the plug-in from plugin.yml; Steve is an operator, Alex and Bob are not. */
    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        server.enable();
        // Steve needs operator rights because the give command refuses non-admins, as the give
        // test shows for Alex.
        run("join Steve", "op Steve", "join Alex", "join Bob");
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) throws Exception {
        // The size is taken before running, so the result excludes earlier lines such as the
        // enable message; with 5 lines already printed and 2 new ones, the slice is subList(5, 7).
        int from = server.getOutput().size();
        for (String line : lines) server.run(line);
        List<String> output = server.getOutput();
        return String.join("\n", output.subList(from, output.size()));
    }

    /** Gives the player a core of that type and places it at X 64 0. */
    String place(String player, String type, int x) throws Exception {
        // The give always runs as Steve, the operator, whoever receives the core; the returned
        // text holds what both lines printed.
        return run("Steve /aws give " + player + " " + type, player + " place 0 " + x + " 64 0");
    }

    /** The raw slot of the item of that name in the player's open menu. */
    int slot(String player, String name) {
        // Only the top inventory is searched, and its slots come first in raw numbering, so the
        // index found is the raw slot a click needs.
        Inventory menu = server.getPlayer(player).getOpenInventory().getTopInventory();
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            // Display names carry § colour codes, so they are stripped before comparing with the
            // plain name.
            if (item != null && name.equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) return slot;
        }
        throw new AssertionError(name + " is not in the menu");
    }

    String saved() throws Exception {
        // Read afresh on every call, so it reflects whatever the plug-in wrote last.
        return Files.readString(new File(folder, "plugins/AmazingWaystones/waystones.yml").toPath());
    }

    @Test
    void enablesAndSavesOnDisable() throws Exception {
        // Checked against the whole output, since the message is printed during enable in start,
        // before any run call.
        assertTrue(server.getOutput().contains("[AmazingWaystones] AmazingWaystones (Particles & Deluxe Screen) успешно включен!"));
        place("Steve", "public", 5);
        // With the file deleted, it can only reappear if disabling writes the waystones out again.
        Files.delete(new File(folder, "plugins/AmazingWaystones/waystones.yml").toPath());
        server.disable();
        assertTrue(saved().contains("Камень_5_0"));
    }

    @Test
    void giveCommandNeedsAdminAndKnownPlayer() throws Exception {
        assertEquals("[Alex] У вас нет прав администратора!", run("Alex /aws give Alex server"));
        assertEquals("[Steve] Игрок не найден!", run("Steve /aws give Nobody server"));
        assertTrue(run("Steve /aws give Alex").contains("Использование: /aws give"));
        // An unknown type such as other still yields a core, which the inventory listing shows as
        // a public one; items fill slots 0 and 1 in give order.
        run("Steve /aws give Alex private", "Steve /aws give Alex other");
        String inventory = run("Alex inv");
        assertTrue(inventory.contains("0: BREWING_STAND \"Приватное ядро путевого камня\" | Тип: private"));
        assertTrue(inventory.contains("1: BREWING_STAND \"Ядро путевого камня\" | Тип: public"));
    }

    @Test
    void recipeCraftsPublicCore() throws Exception {
        // A dash leaves a grid cell empty; the grid is read row by row, and this one lacks the two
        // ender eyes of the middle row, so nothing is crafted.
        assertEquals("[Alex] no recipe", run("Alex craft EMERALD ENDER_EYE EMERALD - NETHERITE_INGOT - STONE_BRICKS STONE_BRICKS STONE_BRICKS"));
        run("Alex craft EMERALD ENDER_EYE EMERALD ENDER_EYE NETHERITE_INGOT ENDER_EYE STONE_BRICKS STONE_BRICKS STONE_BRICKS");
        assertTrue(run("Alex inv").contains("0: BREWING_STAND \"Ядро путевого камня\" | Тип: public"));
    }

    @Test
    void placingCoreBuildsWaystone() throws Exception {
        assertTrue(place("Alex", "server", 5).contains("[Alex] 3D Путевой камень Modern успешно возведен!"));
        String look = run("look 5 64 0");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
        // occurrences even at the end: "a X b X" gives 3 pieces, hence 2.
        assertEquals(3, look.split("BARRIER", -1).length - 1);
        assertEquals(7, look.split("block display", -1).length - 1);
        assertEquals(3, look.split("DIAMOND_BLOCK", -1).length - 1);
        assertTrue(look.contains("text: Камень_5_0 / Активен / [server]"));
        assertTrue(saved().contains("type: server\n    icon: LODESTONE\n    owner: " + server.getPlayer("Alex").getUniqueId()));
        assertFalse(run("Alex use 5 64 0").contains("Вы открыли"));
        // This core goes to x 5, height 70, z 0, so it shares x and z with the first stone; the
        // saved key then includes the height, Камень_5_70_0, instead of clashing with Камень_5_0.
        run("Steve /aws give Alex public", "Alex place 0 5 70 0");
        assertTrue(saved().contains("Камень_5_0:") && saved().contains("Камень_5_70_0:"));

        // A plain brewing stand without the core's item data is placed as an ordinary block and
        // builds nothing.
        server.getPlayer("Bob").getInventory().addItem(new ItemStack(Material.BREWING_STAND));
        assertEquals("", run("Bob place 0 9 64 0"));
        assertTrue(run("look 9 64 0").contains("block 9 64 0: BREWING_STAND"));
        assertFalse(saved().contains("Камень_9_0"));
    }

    @Test
    void pillarRefusesToBreak() throws Exception {
        place("Steve", "public", 5);
        // Each of the three pillar blocks, heights 64 to 66, refuses to be broken.
        for (int y = 64; y <= 66; y++) assertTrue(run("Alex break 5 " + y + " 0").contains("Используйте кнопку 'Удалить'"));
        server.getPlayer("Alex").getInventory().addItem(new ItemStack(Material.BREWING_STAND));
        // The ordinary stand beside it breaks silently, and the pillar's three barriers remain.
        assertEquals("", run("Alex place 0 6 64 0", "Alex break 6 64 0"));
        String look = run("look 5 64 0", "look 6 64 0");
        assertEquals(3, look.split("BARRIER", -1).length - 1);
        assertTrue(look.contains("block 6 64 0: AIR"));
    }

    @Test
    void rightClickDiscoversAndOpensMenu() throws Exception {
        place("Steve", "public", 5);
        place("Steve", "server", 20);
        assertTrue(run("Alex use 5 64 0").contains("[Alex] ✨ Вы открыли путевой камень: Камень_5_0!"));
        String menu = run("Alex view");
        assertTrue(menu.startsWith("Путевой камень: Камень_5_0"));
        assertTrue(menu.contains("1: NETHER_STAR") && menu.contains("3: DIAMOND") && menu.contains("5: GOLD_INGOT")
                && menu.contains("7: NETHERITE_INGOT") && menu.contains("49: REPEATER"));
        assertTrue(menu.contains("LODESTONE \"Камень_5_0\" | Владелец: Steve | Активен | Тип: [public]"));
        assertTrue(menu.contains("GRAY_CONCRETE \"Камень_20_0\" | Владелец: Steve | Неактивен"));
        // Clicking a stone the player has not discovered starts nothing, even after 6 seconds,
        // longer than the 5-second countdown.
        assertEquals("", run("Alex click " + slot("Alex", "Камень_20_0"), "wait 6"));
        // A second use of the same stone prints no discovery message, so the discovery is
        // remembered.
        assertFalse(run("Alex close", "Alex use 5 64 0").contains("Вы открыли"));
    }

    @Test
    void filterButtonsShowOneType() throws Exception {
        place("Steve", "server", 5);
        place("Steve", "public", 20);
        // Filter slots as the menu listing shows them: 1 all, 3 server, 5 public, 7 private; no
        // private stone exists here, so that view lists none.
        run("Steve use 5 64 0", "Steve click 3");
        String server = run("Steve view");
        run("Steve click 5");
        String open = run("Steve view");
        run("Steve click 7");
        String closed = run("Steve view");
        assertTrue(server.contains("\"Камень_5_0\"") && !server.contains("\"Камень_20_0\""));
        assertTrue(open.contains("\"Камень_20_0\"") && !open.contains("\"Камень_5_0\""));
        assertFalse(closed.contains("\"Камень_"));
        run("Steve click 1");
        assertTrue(run("Steve view").contains("\"Камень_20_0\""));
    }

    @Test
    void teleportCountsDownAndCancelsOnMove() throws Exception {
        place("Steve", "public", 5);
        run("Alex use 5 64 0");
        // Four seconds cover the titles from 5 down to 1; the teleport comes on the fifth second,
        // to the block centre one up and one along z: block 5 64 0 gives 5.5 65.0 1.5.
        String countdown = run("Alex click " + slot("Alex", "Камень_5_0"), "wait 4");
        assertTrue(countdown.contains("[Alex] title: 5 / Не двигайтесь!") && countdown.contains("[Alex] title: 1 / Не двигайтесь!"));
        assertFalse(countdown.contains("teleported"));
        String arrival = run("wait 1");
        assertTrue(arrival.contains("[Alex] teleported to 5.5 65.0 1.5") && arrival.contains("[Alex] Вы успешно прибыли!"));

        run("Alex use 5 64 0");
        // Moving during the countdown cancels it, so no teleport follows even after 6 seconds.
        run("Alex click " + slot("Alex", "Камень_5_0"), "Alex move 6 65 1.5");
        String moved = run("wait 6");
        assertTrue(moved.contains("[Alex] ❌ Вы сдвинулись! Телепортация отменена."));
        assertFalse(moved.contains("teleported"));

        run("Steve use 5 64 0");
        // The operator teleports at once, with no countdown or wait.
        assertTrue(run("Steve click " + slot("Steve", "Камень_5_0")).contains("[Steve] teleported to 5.5 65.0 1.5"));
    }

    @Test
    void passwordGuardsTeleportAndStaysOutOfChat() throws Exception {
        place("Steve", "public", 5);
        // Settings slot 49, then slot 11, asks for a password, and the next chat line becomes it.
        run("Steve use 5 64 0", "Steve click 49", "Steve click 11", "Steve chat pw1");
        run("Alex use 5 64 0");
        assertTrue(run("Alex click " + slot("Alex", "Камень_5_0")).contains("Введите пароль в чат"));
        String wrong = run("Alex chat bad");
        // The output is exactly the refusal, so the wrong password is not echoed to chat.
        assertEquals("[Alex] ❌ Неверный пароль! Телепортация отменена.", wrong);
        run("Alex use 5 64 0");
        run("Alex click " + slot("Alex", "Камень_5_0"));
        String right = run("Alex chat pw1", "wait 5");
        assertTrue(right.contains("[Alex] Вы успешно прибыли!"));
        // "<Alex>" would be the chat broadcast; its absence shows the correct password was kept
        // out of chat too.
        assertFalse(right.contains("<Alex>"));
    }

    @Test
    void settingsOnlyForOwnerOrOperator() throws Exception {
        place("Alex", "public", 5);
        run("Bob use 5 64 0");
        assertEquals("[Bob] ❌ Вы не являетесь владельцем этого путевого камня!", run("Bob click 49"));
        run("Alex use 5 64 0");
        assertTrue(run("Alex click 49").contains("opened: Настройки камня"));
        run("Steve use 5 64 0");
        assertTrue(run("Steve click 49").contains("opened: Настройки камня"));
    }

    @Test
    void renameReplacesNameEverywhere() throws Exception {
        place("Steve", "public", 5);
        run("Alex use 5 64 0", "Steve use 5 64 0", "Steve click 49", "Steve click 9");
        // Spaces become underscores, so "Old Mill" is stored as Old_Mill.
        assertEquals("[Steve] Камень переименован в: Old_Mill", run("Steve chat Old Mill"));
        assertTrue(run("look 5 64 0").contains("text: Old_Mill / Активен / [public]"));
        assertFalse(saved().contains("Камень_5_0"));
        // The old name is gone from the file and the new one appears in three places, so every
        // saved reference, including Alex's discovery, was rewritten.
        assertEquals(3, saved().split("Old_Mill", -1).length - 1);

        place("Steve", "public", 20);
        run("Steve use 20 64 0", "Steve click 49", "Steve click 9", "Steve chat Old Mill");
        assertTrue(run("Steve use 5 64 0").contains("opened: Путевой камень: Old_Mill"));
        // Both the dot and the space become underscores, "St. Peter" giving St__Peter, and the
        // name survives a restart.
        run("Steve close", "Steve use 20 64 0", "Steve click 49", "Steve click 9", "Steve chat St. Peter", "restart");
        assertTrue(run("Steve use 20 64 0").contains("opened: Путевой камень: St__Peter"));
    }

    @Test
    void passwordMakesWaystonePrivateAndNoneMakesItPublic() throws Exception {
        place("Steve", "public", 5);
        run("Steve use 5 64 0", "Steve click 49", "Steve click 11", "Steve chat pw1");
        String look = run("look 5 64 0");
        // Setting a password turns a public stone private and emerald; "none" turns it back to
        // public and gold, while a server stone keeps its server type and shows netherite.
        assertTrue(look.contains("[private]") && look.contains("EMERALD_BLOCK") && saved().contains("type: private"));
        run("Steve use 5 64 0", "Steve click 49", "Steve click 11", "Steve chat none");
        look = run("look 5 64 0");
        assertTrue(look.contains("[public]") && look.contains("GOLD_BLOCK") && saved().contains("type: public"));

        place("Steve", "server", 20);
        run("Steve use 20 64 0", "Steve click 49", "Steve click 11", "Steve chat pw2");
        look = run("look 20 64 0");
        assertTrue(look.contains("[server]") && look.contains("NETHERITE_BLOCK") && saved().contains("type: server"));
    }

    @Test
    void iconComesFromOwnInventory() throws Exception {
        place("Steve", "public", 5);
        run("Steve /aws give Steve server", "Steve use 5 64 0", "Steve click 49");
        assertTrue(run("Steve click 13").contains("opened: Выберите иконку"));
        // Slot 9 of the icon picker holds the server core just given to Steve, so that core's
        // material becomes the icon.
        assertTrue(run("Steve click 9").contains("Значок путевого камня изменен на: BREWING_STAND"));
        run("Steve use 5 64 0");
        assertTrue(run("Steve view").contains("BREWING_STAND \"Камень_5_0\""));
    }

    @Test
    void boostySkinOnlyForSponsors() throws Exception {
        run("join Player_Alpha");
        place("Player_Alpha", "server", 5);
        run("Steve use 5 64 0", "Steve click 49");
        // Sponsor status goes by player name, so even the operator is refused the skin button,
        // slot 15.
        assertTrue(run("Steve click 15").contains("Ваш ник отсутствует в списке спонсоров Boosty!"));

        run("Player_Alpha use 5 64 0", "Player_Alpha click 49", "Player_Alpha click 15", "particles");
        String look = run("look 5 64 0");
        assertTrue(look.contains("text: Камень_5_0 / Активен / [Boosty Скин]") && look.contains("RESIN_BLOCK"));
        // The earlier particles call clears the counts, so this one reports only what spawned
        // during the 0.3-second wait.
        assertEquals("FLAME: 75\nLAVA: 14", run("wait 0.3", "particles"));
        run("restart", "Player_Alpha use 5 64 0", "Player_Alpha click 49", "Player_Alpha click 15");
        assertTrue(run("look 5 64 0").contains("[server]"));
    }

    @Test
    void deleteRemovesWaystoneAndReturnsCore() throws Exception {
        run("join Player_Alpha");
        place("Player_Alpha", "public", 5);
        run("Player_Alpha use 5 64 0", "Player_Alpha click 49", "Player_Alpha click 15");
        run("Player_Alpha use 5 64 0", "Player_Alpha click 49");
        // Slot 17 deletes the stone; the core goes back to the owner, and the file then holds no
        // waystone entries.
        assertTrue(run("Player_Alpha click 17").contains("Путевой камень демонтирован. Ядро возвращено."));
        assertEquals("block 5 64 0: AIR\nblock 5 65 0: AIR\nblock 5 66 0: AIR", run("look 5 64 0"));
        assertFalse(saved().contains("type:"));
        assertTrue(run("Player_Alpha inv").contains("0: BREWING_STAND \"Ядро путевого камня\" | Тип: public"));
    }

    @Test
    void ambientParticlesCircleEachWaystone() throws Exception {
        place("Steve", "public", 5);
        run("particles");
        // Counts cover only the interval since the previous particles call: 0.3 seconds shows both
        // kinds, the following 0.8 seconds only WITCH.
        assertEquals("PORTAL: 12\nWITCH: 120", run("wait 0.3", "particles"));
        assertEquals("WITCH: 120", run("wait 0.8", "particles"));
    }

    @Test
    void waystonesAndDiscoveriesSurviveRestart() throws Exception {
        place("Steve", "private", 5);
        // Builds up every saved field: private type, custom icon, password and Alex's discovery.
        run("Steve /aws give Steve server", "Steve use 5 64 0", "Steve click 49", "Steve click 13", "Steve click 9");
        run("Steve use 5 64 0", "Steve click 49", "Steve click 11", "Steve chat pw1", "Alex use 5 64 0");
        String before = saved();
        run("restart");
        server.disable();
        // Restarting and then disabling rewrites an identical file, so load and save round-trip
        // every field.
        assertEquals(before, saved());
        server.enable();
        assertEquals("[Alex] opened: Путевой камень: Камень_5_0", run("Alex use 5 64 0"));
        assertTrue(run("Alex view").contains("BREWING_STAND \"Камень_5_0\" | Владелец: Steve | Активен | Тип: [private]"));

        server.disable();
        // Adds an entry in another world by hand; the final assertion checks that a later save
        // keeps it.
        Files.writeString(new File(folder, "plugins/AmazingWaystones/waystones.yml").toPath(),
                before.replace("waypoints:\n", "waypoints:\n  Far:\n    world: world_nether\n    x: 1.0\n    y: 64.0\n    z: 1.0\n"));
        server.enable();
        // Using and breaking an empty spot prints nothing, even with that extra entry loaded.
        assertEquals("", run("Alex use 21 64 0", "Alex break 21 64 0"));
        place("Steve", "public", 20);
        assertTrue(saved().contains("world: world_nether") && saved().contains("Камень_20_0"));
    }
}
