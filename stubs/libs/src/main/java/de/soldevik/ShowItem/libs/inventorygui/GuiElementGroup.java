// Stand-in for InventoryGui's GuiElementGroup: its elements fill its character's slots one each, in order.
package de.soldevik.ShowItem.libs.inventorygui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class GuiElementGroup extends GuiElement {
    private final List<GuiElement> elements = new ArrayList<>();

    public GuiElementGroup(char slotChar) {
        super(slotChar);
    }

    public void addElement(GuiElement element) {
        elements.add(element);
    }

    @Override
    public ItemStack getItem(int index) {
        // Elements beyond the slots are dropped here, whereas InventoryGui pages them.
        return index < elements.size() ? elements.get(index).getItem(0) : null;
    }
}
