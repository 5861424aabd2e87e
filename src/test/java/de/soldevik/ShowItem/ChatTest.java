/*
 * Drives a simulated server through ServerTest's text commands and checks what Bob and Alice
 * receive when Alice uses chat keywords. Each test calls begin with any config lines, which starts
 * the server and joins Alice and Bob, then runs commands and inspects the JSON lines players
 * receive or the server output. view and count are helpers over that text.
 */
package de.soldevik.ShowItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ChatTest extends ServerTest {

    void begin(String... settings) throws IOException {
        start(settings);
        run("join Alice", "join Bob");
    }

    String view() {
        // Throws if Bob has not been shown a view yet, since lastIndexOf then returns -1.
        return output().substring(output().lastIndexOf("Bob sees "));
    }

    static int count(String text, String regex) {
        // The limit -1 keeps trailing empty strings, so a match at the very end counts:
        // "a(nothing)" split on \(nothing\) gives two parts, one match, where the plain split
        // would give none.
        return text.split(regex, -1).length - 1;
    }

    /** [item] arrives as the item's name with its show_item hover and a click to its view. */
    @Test
    void item() throws IOException {
        begin();
        run("give Alice DIAMOND_SWORD", "name Alice &6Blade", "enchant Alice sharpness 5", "say Alice look [item]");
        String bob = last("Bob");
        assertTrue(bob.contains("\"text\":\"<Alice> look \""), bob);
        assertTrue(bob.contains("\"text\":\"Blade\""), bob);
        assertTrue(bob.contains("\"action\":\"show_item\""), bob);
        assertTrue(bob.contains("\"id\":\"minecraft:diamond_sword\""), bob);
        // The name is a JSON component quoted inside the tag, which itself sits in a JSON string,
        // hence the doubled escapes; the &6 colour code arrives as gold.
        assertTrue(bob.contains("Name:'{\\\"color\\\":\\\"gold\\\",\\\"text\\\":\\\"Blade\\\"}'"), bob);
        assertTrue(bob.contains("Enchantments:[{id:\\\"minecraft:sharpness\\\",lvl:5s}]"), bob);
        // The click runs a namespaced showitem command with a numeric id, which may be negative.
        assertTrue(click(bob, 0).matches("/showitem:showitem id:-?\\d+"), bob);
        run("give Alice WRITTEN_BOOK 1 1", "hold Alice 1", "name Alice Diary", "page Alice secret", "say Alice [Item]");
        bob = last("Bob");
        assertTrue(bob.contains("\"id\":\"minecraft:written_book\",\"tag\":\"{display:{Name:"), bob);
        assertTrue(bob.contains("Diary"), bob);
        // The book's page text must not leak into the hover even though its name does.
        assertFalse(bob.contains("pages"), bob);
        assertFalse(bob.contains("secret"), bob);
    }

    /** [offhand] and [3] show those slots, empty ones show item.none; an unknown slot is refused and the line not sent. */
    @Test
    void slots() throws IOException {
        begin("chat.show-empty-hand: true");
        // Slot 40 is the off hand, so [offhand] and [3] must show the shield and the diamonds.
        run("give Alice SHIELD 1 40", "give Alice DIAMOND 2 3", "say Alice [offhand] and [3]");
        String bob = last("Bob");
        assertTrue(bob.contains("\"id\":\"minecraft:shield\""), bob);
        assertTrue(bob.contains("\"id\":\"minecraft:diamond\""), bob);
        run("say Alice [item] [5]");
        // Neither the held slot nor slot 5 was given anything, so both render as (nothing).
        assertEquals(2, count(last("Bob"), "\\(nothing\\)"), last("Bob"));
        int lines = server.received("Bob").size();
        run("say Alice look [foo]", "say Alice look [41]");
        assertTrue(received("Alice").contains("foo is not a slot of your inventory!"));
        assertTrue(received("Alice").contains("41 is not a slot of your inventory!"));
        // Refused lines reach nobody: Bob's line count is unchanged and the server never logs the
        // message.
        assertEquals(lines, server.received("Bob").size());
        assertFalse(output().contains("<Alice> look"));
    }

    /** [inv] and [ender] links open views with the owner's items in their places. */
    @Test
    void inventories() throws IOException {
        begin();
        run("give Alice DIAMOND_HELMET 1 39", "give Alice DIAMOND_BOOTS 1 36", "give Alice SHIELD 1 40",
                "give Alice DIRT 5 9", "give Alice BREAD 3 0", "give Alice APPLE 1 8", "ender Alice DIAMOND 2 4",
                "say Alice [inv] [ender]");
        String bob = last("Bob");
        assertTrue(bob.contains("[Alice's inventory]"), bob);
        assertTrue(bob.contains("[Alice's ender chest]"), bob);
        run("say Bob " + click(bob, 0), "look Bob");
        String view = view();
        // The asserts fix the layout: helmet from 39 at 0, boots from 36 at 3, off hand from 40 at
        // 8, storage slot 9 at 9, and hotbar slots 0 and 8 at 36 and 44.
        assertTrue(view.startsWith("Bob sees Alice's inventory\n0: ItemStack{DIAMOND_HELMET x 1}\n"), view);
        assertTrue(view.contains("\n3: ItemStack{DIAMOND_BOOTS x 1}\n"), view);
        assertTrue(view.contains("\n8: ItemStack{SHIELD x 1}\n9: ItemStack{DIRT x 5}\n"), view);
        assertTrue(view.contains("\n36: ItemStack{BREAD x 3}\n"), view);
        assertTrue(view.endsWith("\n44: ItemStack{APPLE x 1}"), view);
        // The second link, index 1, is the ender chest one.
        run("close Bob", "say Bob " + click(bob, 1), "look Bob");
        view = view();
        assertTrue(view.startsWith("Bob sees Alice's ender chest\n"), view);
        assertTrue(view.contains("\n4: ItemStack{DIAMOND x 2}\n"), view);
    }

    /** Keywords are replaced in the commands of chat.commands only; the whisper brings the item to its target. */
    @Test
    void commands() throws IOException {
        begin();
        run("give Alice DIAMOND_SWORD", "name Alice &6Blade", "say Alice /msg Bob look [item]");
        String bob = last("Bob");
        assertTrue(bob.contains("Alice whispers to you: look "), bob);
        assertTrue(bob.contains("\"text\":\"Blade\""), bob);
        assertTrue(bob.contains("\"action\":\"show_item\""), bob);
        assertTrue(click(bob, 0).matches("/showitem:showitem id:-?\\d+"), bob);
        writeConfig("chat.commands: [tell]");
        run("/showitem reload", "say Alice /msg Bob look [item]");
        // With only tell listed, /msg is left alone and the keyword reaches Bob raw.
        assertTrue(last("Bob").contains("Alice whispers to you: look [item]"), last("Bob"));
        writeConfig("chat.commands: ['*']");
        run("/showitem reload", "say Alice /anything [item]");
        // With '*' every command is rewritten; the logged command holds a $showitem<number>$
        // placeholder where the keyword was.
        assertTrue(output().matches("(?s).*Alice issued server command: /anything \\$showitem-?\\d+\\$\n.*"), output());
    }

    /** A blocked item is refused, the keyword stays raw; the bypass permissions let it through. */
    @Test
    void blocker() throws IOException {
        begin("block.tools.materials: [DIAMOND_SWORD]");
        run("give Alice DIAMOND_SWORD", "say Alice look [item]");
        assertTrue(received("Alice").contains("This item may not be shown! (tools)"));
        // The refused keyword still goes to Bob as plain text.
        assertTrue(last("Bob").contains("look [item]"), last("Bob"));
        run("perm Alice showitem.blockbypass.specific.tools true", "say Alice look [item]");
        assertTrue(last("Bob").contains("minecraft:diamond_sword"), last("Bob"));
        // Setting the specific permission to false must block again, so the permission is checked
        // for each message.
        run("perm Alice showitem.blockbypass.specific.tools false", "say Alice look [item]");
        assertFalse(last("Bob").contains("minecraft:diamond_sword"), last("Bob"));
        run("perm Alice showitem.blockbypass true", "say Alice look [item]");
        assertTrue(last("Bob").contains("minecraft:diamond_sword"), last("Bob"));
    }

    /** A second keyword inside cooldowns.chat is refused with the remaining seconds. */
    @Test
    void cooldown() throws IOException {
        begin("cooldowns.chat: 60");
        run("give Alice DIAMOND", "say Alice [item]");
        int lines = server.received("Bob").size();
        run("say Alice again [item]", "say Alice [inv]");
        // 59 is accepted as well in case a second passes between the two messages.
        assertEquals(2, count(received("Alice"), "Wait (60|59) more seconds before showing something again!"));
        // Neither refused message reaches Bob.
        assertEquals(lines, server.received("Bob").size());
        run("perm Alice showitem.cooldownexempt true", "say Alice again [item]");
        assertTrue(last("Bob").contains("minecraft:diamond"), last("Bob"));
    }

    /** Keywords over chat.max-per-message show chat.overflow-display, unless showitem.chat.spam. */
    @Test
    void maxPerMessage() throws IOException {
        begin("chat.max-per-message: 2", "chat.overflow-display: (more)");
        run("give Alice DIAMOND", "say Alice [item] [item] [item]");
        // Only two of the three keywords become items; the third shows the overflow text.
        assertEquals(2, count(last("Bob"), "show_item"));
        assertTrue(last("Bob").contains("(more)"), last("Bob"));
        run("perm Alice showitem.chat.spam true", "say Alice [item] [item] [item]");
        assertEquals(3, count(last("Bob"), "show_item"));
        assertFalse(last("Bob").contains("(more)"), last("Bob"));
    }

    /** filter.list masks plain words and r= regexes in the shown name and lore, not in the item. */
    @Test
    void filter() throws IOException {
        begin("filter.list: [bad, 'r=w.rd']");
        run("give Alice DIAMOND_SWORD", "name Alice Bad blade", "lore Alice some WORD here", "say Alice [item]");
        String bob = last("Bob");
        assertTrue(bob.contains("*** blade"), bob);
        // The r= entry is a regex: w.rd must match WORD, so matching has to ignore case, as it
        // does for bad against Bad.
        assertTrue(bob.contains("some **** here"), bob);
        assertFalse(bob.contains("Bad"), bob);
        assertFalse(bob.contains("WORD"), bob);
        // Masking touches only the shown text; the item keeps its name.
        assertEquals("Bad blade", player("Alice").getInventory().getItemInMainHand().getItemMeta().getDisplayName());
    }
}
