/*
 * Runs ShowItem inside a server started through ServerTest and checks three sets of rules: how
 * chat tags turn into item components or text, how item names are trimmed, shortened and coloured
 * in their brackets, and when MoepMetrics counts metrics as switched off. The chat tests drive the
 * server with console lines and read back the JSON each player received. Tags and metrics are also
 * checked by calling ChatManager and MoepMetrics directly. The metrics test starts no server;
 * metricsEnabled builds its own config folders and a proxied plugin for each call.
 */
package de.soldevik.ShowItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.soldevik.ShowItem.libs.MoepMetrics;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.logging.Level;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RulesTest extends ServerTest {
    /** getReplacedJson, getReplacedText and the stripping of typed internal tags. */
    @Test
    void tags() throws IOException {
        start();
        run("join Alice", "join Bob", "say Alice hi $showitem1$ $showitem:inv:ab$ there");
        // Both tags Alice typed are removed rather than resolved, so only the three spaces around
        // them remain between "hi" and "there".
        assertTrue(last("Bob").contains("hi   there"));
        Player alice = player("Alice");
        ChatManager chat = plugin().getChatManager();
        // A tag that does resolve: the cache id of a component just created for one stone, wrapped
        // in $showitem...$.
        String tag = "$showitem" + plugin().getItemConverter().createComponent(new ItemStack(Material.STONE), Level.FINE).getCacheId() + "$";
        // The tag sits in a text value, in an extra array, among translate's with arguments and in
        // a bare top-level array; each must come back holding the stone's translate key.
        String[] inputs = {"{\"text\":\"a " + tag + " b\"}", "{\"text\":\"\",\"extra\":[\"" + tag + "\"]}",
                "{\"translate\":\"chat.type.text\",\"with\":[\"Alice\",\"" + tag + "\"]}", "[\"" + tag + "\"]"};
        for (String json : inputs) {
            assertTrue(chat.getReplacedJson(alice, json).contains("\"translate\":\"block.minecraft.stone\""), json);
        }
        // The text around the tag is split: "a " stays as the object's own text, and " b" becomes
        // the last extra, after the item.
        assertTrue(chat.getReplacedJson(alice, inputs[0]).contains("{\"text\":\" b\"}],\"text\":\"a \"}"));
        // Here an id with nothing cached still gives a component with the Unknown item text,
        // rather than being stripped.
        assertTrue(chat.getReplacedJson(alice, "[\"$showitem1$\"]").contains("Unknown item"));
        // JSON missing its closing brace gives null.
        assertNull(chat.getReplacedJson(alice, "{\"text\":\"" + tag + "\""));
        // In plain text each tag becomes a bracketed name: the item's name, the inventory from
        // cacheInv in §b, and Unknown item for an id with no entry.
        assertEquals("a [Stone] §b[Alice's inventory] [Unknown item]",
                chat.getReplacedText(alice, "a " + tag + " $showitem:inv:" + plugin().cacheInv(alice) + "$ $showitem1$"));
        // Text without any tag gives null, not the unchanged text.
        assertNull(chat.getReplacedText(alice, "a"));
    }

    /** Item names: trim-item-name, item-name-length with the ellipsis, use-name-color-for-brackets; too long a tag. */
    @Test
    void names() throws IOException {
        start("item-name-length: 3");
        // The name "&f &aBlade&f &a" has white codes and spaces around the green word. With a
        // length of 3 it shows as "B" with a "..." extra, and the opening bracket is green, so the
        // bracket takes the colour that trimming leaves in front of the text.
        run("join Alice", "join Bob", "give Alice DIAMOND_SWORD", "name Alice &f &aBlade&f &a", "say Alice [item]");
        assertTrue(last("Bob").contains("{\"color\":\"green\",\"text\":\"[\"}"));
        assertTrue(last("Bob").contains("\"extra\":[{\"extra\":[{\"text\":\"...\"}],\"text\":\"\"}],\"text\":\"B\"}"));
        // Bold and an &x hex sequence come before &c, yet the bracket is red: the last colour code
        // before the text decides it.
        run("name Alice &l&x&1&2&3&4&5&6&cRed", "say Alice [item]");
        assertTrue(last("Bob").contains("{\"color\":\"red\",\"text\":\"[\"}"));
        writeConfig("use-name-color-for-brackets: false");
        // The reload reads the rewritten config. writeConfig starts again from the packaged
        // defaults, so item-name-length: 3 no longer applies here.
        run("/showitem reload", "say Alice [item].");
        assertTrue(last("Bob").contains("{\"color\":\"white\",\"text\":\"[\"}"));
        // Bob's messages so far, to show that the oversized message below never reaches him.
        String bob = received("Bob");
        // A lore of 30000 characters makes the item message too large to send, and Alice is told
        // so instead.
        run("lore Alice " + "x".repeat(30000), "say Alice [item]");
        assertTrue(last("Alice").contains("above the maximum allowed packet length"));
        assertEquals(bob, received("Bob"));
    }

    /** MoepMetrics: an opt-out in MoepMetrics/, bStats/ or PluginMetrics/ config.yml; MoepMetrics' own is final. */
    @Test
    void metricsOptOut() throws IOException {
        // With no config file at all, metrics stay on.
        assertTrue(metricsEnabled());
        assertFalse(metricsEnabled("MoepMetrics", "opt-out: true"));
        assertFalse(metricsEnabled("bStats", "enabled: false"));
        assertFalse(metricsEnabled("PluginMetrics", "opt-out: true"));
        // An explicit "opt-out: false" in MoepMetrics/ wins over bStats being disabled.
        assertTrue(metricsEnabled("MoepMetrics", "opt-out: false", "bStats", "enabled: false"));
        // When neither bStats nor PluginMetrics opts out, metrics stay on.
        assertTrue(metricsEnabled("bStats", "enabled: true", "PluginMetrics", "opt-out: false"));
    }

    /**
     * Takes pairs of folder name and YAML text and writes each as <folder>/config.yml in a fresh
     * temporary directory. It then asks a MoepMetrics built for a proxy plugin whether metrics are
     * on. The proxy answers getFile with a.jar inside that directory and every other method with
     * "a".
     */
    private boolean metricsEnabled(String... configs) throws IOException {
        // Each call gets a new directory under folder, so the cases in metricsOptOut never see
        // each other's files.
        File dir = Files.createTempDirectory(folder.toPath(), "m").toFile();
        for (int i = 0; i < configs.length; i += 2) {
            File config = new File(dir, configs[i] + "/config.yml");
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), configs[i + 1]);
        }
        MoepMetrics.Plugin plugin = (MoepMetrics.Plugin) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MoepMetrics.Plugin.class}, (p, m, a) -> m.getName().equals("getFile") ? new File(dir, "a.jar") : "a");
        return new MoepMetrics(plugin, false, false).areMetricsEnabled();
    }
}
