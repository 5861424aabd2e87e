/*
 * Checks the plug-in end to end on the simulated server: startup files and fallback choices, the
 * line relayed for DiscordSRV, per-pack text icons, the translation mapping, the public API and
 * the update notice from a local stats server. Each test starts the server, drives it with text
 * commands and reads player lines or server output. updateNotice also runs an HTTPS stats server
 * and polls with await because its answers arrive on other threads.
 */
package de.soldevik.ShowItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsServer;
import de.soldevik.ShowItem.api.ShowItem;
import de.soldevik.ShowItem.api.data.Data;
import de.soldevik.ShowItem.stubs.stats.StatsServer;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class IntegrationTest extends ServerTest {
    /** Enabling writes config.yml and en.yml, uses the fallback converter and chat manager; the commands answer. */
    @Test
    void enabling() throws IOException {
        start();
        File config = new File(folder, "plugins/ShowItem/config.yml");
        // Deleting config.yml before the reload checks that reload writes a fresh one.
        assertTrue(config.delete());
        run("/showitem reload", "join Alice", "give Alice STONE", "say Alice /showitem", "say Alice /showslot 0",
                "say Alice /showinv", "say Alice /showender");
        assertTrue(config.isFile());
        assertTrue(new File(folder, "plugins/ShowItem/languages/en.yml").isFile());
        assertTrue(output().contains("ShowItem config reloaded."));
        // The log must show that both fallbacks, converter and chat manager, were chosen.
        assertTrue(output().contains("has no fully supported ItemConverter! Falling back"));
        assertTrue(output().contains("Using ChatManager_fallback"));
        for (String answer : new String[] {"[Stone]", "(slot 0)", "inventory]", "ender chest]"}) {
            assertTrue(received("Alice").contains(answer), answer);
        }
    }

    /** The line DiscordSRV relays holds the item's name as plain text. */
    @Test
    void discordSrv() throws IOException {
        start();
        run("join Alice", "give Alice DIAMOND_SWORD", "name Alice &6Blade", "say Alice look [item]");
        assertTrue(output().contains("[Discord] Alice: look [Blade]"));
    }

    /** With texticonrp the icon shows only to a player whose pack is in packs-with-icons. */
    @Test
    void textIcons() throws IOException {
        start("texticonrp: true", "packs-with-icons: [Icons]");
        run("join Alice", "join Bob", "join Carol", "say Bob /usepack icons", "say Carol /usepack other",
                "give Alice DIAMOND_SWORD", "say Alice look [item]");
        // Only Bob's pack, given as icons against the configured Icons, gets the icon; Carol's
        // other pack and Alice, who chose none, don't.
        assertTrue(last("Bob").contains("\uE001"));
        assertFalse(last("Carol").contains("\uE001"));
        assertFalse(last("Alice").contains("\uE001"));
    }

    /** With use-translation-mapping the translation key comes from translation-mapping.yml. */
    @Test
    void translationMapping() throws IOException {
        start("use-translation-mapping: true");
        run("join Alice", "give Alice POTION", "say Alice [item]");
        // The mapping gives a water potion a more specific key than the material alone.
        assertTrue(last("Alice").contains("\"translate\":\"item.minecraft.potion.effect.water\""));
        // writeConfig with no lines turns the mapping off again on reload, back to
        // item.minecraft.potion.
        writeConfig();
        run("/showitem reload", "say Alice [item]!");
        assertTrue(last("Alice").contains("\"translate\":\"item.minecraft.potion\""));
    }

    /** The API as another plug-in calls it. */
    @Test
    void api() throws IOException {
        start();
        run("join Alice", "join Bob", "give Alice DIAMOND_SWORD");
        ShowItem api = (ShowItem) Bukkit.getPluginManager().getPlugin("ShowItem");
        api.showItemToPlayer(player("Alice"), player("Bob"), new ItemStack(Material.STONE));
        assertTrue(last("Bob").contains("[Stone]"));
        Data data = api.getShownInv(api.cacheInv(player("Alice")));
        assertEquals("Alice", data.getPlayerName());
        // An id never issued gives null, and opening null data returns false.
        assertNull(api.getShownInv("0"));
        assertFalse(api.openInvData(player("Bob"), null));
        assertTrue(api.openInvData(player("Bob"), data));
        run("look Bob");
        assertTrue(output().contains("Bob sees Alice's inventory\n"));
        assertTrue(output().contains(": ItemStack{DIAMOND_SWORD x 1}"));
        // The converter's component must carry the translation key and the show_item hover outside
        // any chat message too.
        String json = api.getItemConverter().createComponent(new ItemStack(Material.STONE), Level.FINE).toJsonString(player("Bob"));
        assertTrue(json.contains("\"translate\":\"block.minecraft.stone\""));
        assertTrue(json.contains("\"action\":\"show_item\""));
    }

    /** The stats server's update notice is logged and shown in red to ops on join; none when up to date. */
    @Test
    void updateNotice() throws Exception {
        // Concurrent collections because the stats server answers and records entries on its own
        // threads.
        Map<String, String> newest = new ConcurrentHashMap<>(Map.of("ShowItem", "1.1"));
        List<String> entries = new CopyOnWriteArrayList<>();
        HttpsServer stats = StatsServer.start(newest, entries::add);
        try {
            start();
            await(() -> output().contains("[ShowItem] ShowItem 1.1 is available, this server runs 1.0"));
            // The first entry records the server's own version, 1.0, as sent to the stats server.
            assertTrue(entries.get(0).startsWith("[Stats] ShowItem 1.0 id version pass"), entries.get(0));
            // Alice is op only from her second join, so the notice must come then; Bob, not an op,
            // gets nothing.
            run("join Alice", "op Alice", "quit Alice", "join Alice", "join Bob", "wait 10");
            assertEquals("{\"color\":\"red\",\"text\":\"ShowItem 1.1 is available, this server runs 1.0\"}", received("Alice"));
            assertEquals("", received("Bob"));
            // Reporting 1.0 as newest makes the server up to date for the check the reload starts.
            newest.put("ShowItem", "1.0");
            run("/showitem reload");
            await(() -> entries.size() == 2);
            Thread.sleep(500); // the answer's way back to the plug-in
            run("quit Alice", "join Alice", "wait 10");
            // Alice's one line is still the earlier notice; rejoining when up to date adds none.
            assertEquals(1, server.received("Alice").size());
        } finally {
            // Stopped with no delay in finally, so the stats server shuts even when an assert
            // fails.
            stats.stop(0);
        }
    }

    /** Waits up to ten seconds for an answer from another thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks before each 100 ms sleep and stops as soon as done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // A final check, so a condition met during the last sleep still passes and a timeout fails
        // as an assertion.
        assertTrue(done.getAsBoolean());
    }
}
