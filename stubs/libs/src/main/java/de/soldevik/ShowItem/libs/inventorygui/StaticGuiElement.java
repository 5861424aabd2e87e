// Stand-in for InventoryGui's StaticGuiElement: one fixed item.
package de.soldevik.ShowItem.libs.inventorygui;

import org.bukkit.inventory.ItemStack;

public class StaticGuiElement extends GuiElement {
    private final ItemStack item;

    public StaticGuiElement(char slotChar, ItemStack item) {
        super(slotChar);
        this.item = item;
    }

    @Override
    public ItemStack getItem(int index) {
        return item;
    }
}
