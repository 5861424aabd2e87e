// Stand-in for InventoryGui's GuiElement: something that fills the slots of one character of the GUI setup.
package de.soldevik.ShowItem.libs.inventorygui;

import org.bukkit.inventory.ItemStack;

public abstract class GuiElement {
    private final char slotChar;

    protected GuiElement(char slotChar) {
        this.slotChar = slotChar;
    }

    public char getSlotChar() {
        return slotChar;
    }

    /** The item for the index-th slot that holds this element's character, null for none. */
    public abstract ItemStack getItem(int index);
}
