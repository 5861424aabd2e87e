package de.soldevik.ShowItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    /** The players among Alice, Bob, Carl and Dave whose newest line holds the text. */
    String heard(String text) {
        return Stream.of("Alice", "Bob", "Carl", "Dave").filter(p -> last(p).contains(text)).collect(Collectors.joining(" "));
    }

    /** Title and top contents of the player's open view. */
    String view(String player) {
        InventoryView view = player(player).getOpenInventory();
        return view.getTitle() + Arrays.toString(view.getTopInventory().getContents());
    }

    /** /showitem reaches a player, the default or a given radius, the world or all; -debug logs the tag. */
    @Test
    void showItem() throws IOException {
        start();
        run("join Alice", "join Bob", "join Carl", "join Dave", "give Alice DIAMOND_SWORD", "name Alice &6Blade",
                "tp Carl world 100 64 0", "tp Dave world_nether 0 64 0", "say Alice /showitem Carl");
        assertEquals("Alice Carl", heard("Blade"));
        run("say Alice /showitem");
        assertEquals("Alice Bob", heard("within 16 blocks"));
        run("say Alice /showitem 150");
        assertEquals("Alice Bob Carl", heard("within 150 blocks"));
        run("say Alice /showitem world");
        assertEquals("Alice Bob Carl", heard("shows this world"));
        assertFalse(output().contains("tagString"));
        run("say Alice /showitem -debug all");
        assertEquals("Alice Bob Carl Dave", heard("shows everyone: "));
        assertTrue(output().contains("tagString: {display:{Name:'{\"color\":\"gold\",\"text\":\"Blade\"}'}}"));
        run("say Alice /showitem Zed", "hold Alice 1", "say Alice /showitem all");
        assertTrue(received("Alice").contains("No player named Zed is online!"));
        assertEquals("Alice", heard("There is no item to show!"));
    }

    /** /showslot shows an inventory slot's item with its number; no slot of the inventory is refused. */
    @Test
    void showSlot() throws IOException {
        start();
        run("join Alice", "join Bob", "give Alice SHIELD 1 40", "say Alice /showslot 40 Bob");
        assertTrue(last("Bob").contains("[Shield]\"},{\"color\":\"gray\",\"text\":\" (slot 40)"));
        run("say Alice /showslot 41", "say Alice /showslot x");
        assertTrue(received("Alice").contains("41 is not a slot of your inventory!"));
        assertTrue(last("Alice").contains("x is not a slot of your inventory!"));
        run("say Alice /showslot");
        assertTrue(last("Alice").contains("/showslot \\u003cslot\\u003e"));
    }

    /** /showinv and /showender send their links to a target; id: opens the view until the id expires. */
    @Test
    void showInv() throws IOException {
        start("show-inv-timeout: 1");
        run("join Alice", "join Bob", "join Carl", "ender Alice DIAMOND 2 4", "say Alice /showinv Bob");
        assertEquals("Alice Bob", heard("[Alice\\u0027s inventory]"));
        run("say Alice /showender Bob");
        assertEquals("Alice Bob", heard("[Alice\\u0027s ender chest]"));
        assertEquals(2, plugin().getCachedData(player("Alice")).size());
        String open = "say Bob /showender id:" + plugin().cacheEnder(player("Alice"));
        run(open);
        assertTrue(view("Bob").startsWith("Alice's ender chest["));
        assertEquals("ItemStack{DIAMOND x 2}", player("Bob").getOpenInventory().getTopInventory().getItem(4).toString());
        run("close Bob", "sleep 1.1", open);
        assertTrue(view("Bob").startsWith("Crafting"));
        assertTrue(last("Bob").contains("is no longer available"));
    }

    /** The click of a chat [item] line, /showitem id:<n>, opens the item's view; other ids are refused. */
    @Test
    void openItem() throws IOException {
        start();
        run("join Alice", "join Bob", "give Alice DIAMOND_SWORD", "name Alice &6Blade", "say Alice [item]");
        run("say Bob " + click(last("Bob"), 0));
        assertTrue(view("Bob").startsWith("[Blade]["));
        assertTrue(view("Bob").contains("ItemStack{DIAMOND_SWORD x 1, UNSPECIFIC_META:{display-name=§6Blade}}"));
        run("close Bob", "say Bob /showitem id:1", "say Bob /showitem id:x");
        assertTrue(received("Bob").contains("1 is no longer available."));
        assertTrue(last("Bob").contains("x is no longer available."));
        assertTrue(view("Bob").startsWith("Crafting"));
    }

    /** /showitem reload, for ops and the console, picks up a changed config.yml. */
    @Test
    void reload() throws IOException {
        start();
        run("join Alice", "give Alice DIAMOND_SWORD");
        writeConfig("defaultradius: 5");
        run("say Alice /showitem reload", "say Alice /showitem");
        assertTrue(received("Alice").contains("You lack the permission showitem.command.reload!"));
        assertTrue(last("Alice").contains("within 16 blocks"));
        run("/showitem reload", "say Alice /showitem", "/showitem");
        assertTrue(output().contains("ShowItem config reloaded."));
        assertTrue(last("Alice").contains("within 5 blocks"));
        assertTrue(output().endsWith("Only players can do that!"));
    }

    /** Right-clicking a player opens their inventory with the permission, not with the negator or a sword in survival. */
    @Test
    void rightClick() throws IOException {
        start();
        run("join Alice", "join Bob", "give Bob DIRT", "op Alice", "rightclick Bob Alice");
        assertTrue(view("Bob").startsWith("Crafting"));
        run("rightclick Alice Bob");
        assertTrue(view("Alice").startsWith("Bob's inventory"));
        assertTrue(view("Alice").contains("DIRT"));
        run("close Alice", "give Alice DIAMOND_SWORD", "rightclick Alice Bob");
        assertTrue(view("Alice").startsWith("Crafting"));
        run("gamemode Alice creative", "rightclick Alice Bob");
        assertTrue(view("Alice").startsWith("Bob's inventory"));
        run("close Alice", "perm Alice showitem.rightclick.viewinv.negator true", "rightclick Alice Bob");
        assertTrue(view("Alice").startsWith("Crafting"));
    }

    /** A live view follows the owner's drop, closes when the owner quits and can't be opened again. */
    @Test
    void liveInv() throws IOException {
        start("show-live-inv: true");
        run("join Alice", "join Bob", "give Alice DIAMOND_SWORD", "give Alice DIRT", "say Alice [inv]");
        String open = "say Bob " + click(last("Bob"), 0);
        run(open);
        assertTrue(view("Bob").contains("DIAMOND_SWORD"));
        run("drop Alice");
        assertFalse(view("Bob").contains("DIAMOND_SWORD"));
        assertTrue(view("Bob").contains("DIRT"));
        run("quit Alice");
        assertTrue(view("Bob").startsWith("Crafting"));
        run(open);
        assertTrue(view("Bob").startsWith("Crafting"));
        assertTrue(last("Bob").contains("is no longer available"));
    }

    /** A message matching help.triggers gets the help answer, only for its writer with showitem.chat. */
    @Test
    void help() throws IOException {
        start();
        String help = "in the chat to show the item in your hand";
        run("join Alice", "join Bob", "say Alice How can I show my inventory?");
        assertEquals("Alice", heard(help));
        run("say Alice I show my inventory");
        assertEquals("", heard(help));
        run("perm Bob showitem.chat false", "say Bob how do I show items");
        assertEquals("", heard(help));
    }
}
