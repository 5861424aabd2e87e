// Stand-in for the InventoryGui library: a chest view drawn from a character layout, which nobody can take from.
package de.soldevik.ShowItem.libs.inventorygui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class InventoryGui {
    private static final Map<UUID, InventoryGui> OPEN = new HashMap<>();
    private static final Set<Plugin> LISTENING = new HashSet<>();
    private final String title;
    private final String[] rows;
    private final Map<Character, GuiElement> elements = new HashMap<>();
    private ItemStack filler;
    private CloseAction closeAction;
    private Inventory inventory;

    public InventoryGui(JavaPlugin plugin, String title, String[] rows) {
        this.title = title;
        this.rows = rows;
        if (LISTENING.add(plugin)) {
            plugin.getServer().getPluginManager().registerEvents(new GuiListener(), plugin);
        }
    }

    /** The GUI the player has open, or null. */
    public static InventoryGui getOpen(HumanEntity player) {
        return OPEN.get(player.getUniqueId());
    }

    public void setFiller(ItemStack filler) {
        this.filler = filler;
    }

    public void addElement(GuiElement element) {
        elements.put(element.getSlotChar(), element);
    }

    public void addElements(GuiElement... elements) {
        for (GuiElement element : elements) {
            addElement(element);
        }
    }

    public void setCloseAction(CloseAction closeAction) {
        this.closeAction = closeAction;
    }

    /** Draws the current items of all elements into the inventory. */
    public void draw() {
        if (inventory == null) {
            inventory = Bukkit.createInventory(null, rows.length * 9, title);
        }
        Map<Character, Integer> seen = new HashMap<>();
        for (int slot = 0; slot < rows.length * 9; slot++) {
            String row = rows[slot / 9];
            char c = slot % 9 < row.length() ? row.charAt(slot % 9) : ' ';
            int index = seen.merge(c, 1, Integer::sum) - 1;
            GuiElement element = elements.get(c);
            ItemStack item = element == null ? null : element.getItem(index);
            inventory.setItem(slot, item == null ? filler : item);
        }
    }

    public void show(HumanEntity player) {
        draw();
        // Registered after opening: opening closes the player's previous view first
        player.openInventory(inventory);
        OPEN.put(player.getUniqueId(), this);
    }

    public interface CloseAction {
        boolean onClose(Close close);
    }

    public static class Close {
        private final HumanEntity player;

        Close(HumanEntity player) {
            this.player = player;
        }

        public HumanEntity getPlayer() {
            return player;
        }
    }

    public static class GuiListener implements Listener {
        @EventHandler
        public void onClick(InventoryClickEvent event) {
            // InventoryGui also runs the clicked element's action, but this stub only cancels the
            // click.
            if (OPEN.containsKey(event.getWhoClicked().getUniqueId())) {
                event.setCancelled(true);
            }
        }

        @EventHandler
        public void onDrag(InventoryDragEvent event) {
            if (OPEN.containsKey(event.getWhoClicked().getUniqueId())) {
                event.setCancelled(true);
            }
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            InventoryGui gui = OPEN.remove(event.getPlayer().getUniqueId());
            if (gui != null && gui.closeAction != null) {
                // InventoryGui acts on the boolean the close action returns, but this stub ignores
                // it.
                gui.closeAction.onClose(new Close(event.getPlayer()));
            }
        }
    }
}
