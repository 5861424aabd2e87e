// Stand-in for InventoryGui's DynamicGuiElement: asks its supplier again on every draw.
package de.soldevik.ShowItem.libs.inventorygui;

import java.util.function.Supplier;

import org.bukkit.inventory.ItemStack;

public class DynamicGuiElement extends GuiElement {
    private final Supplier<GuiElement> query;

    public DynamicGuiElement(char slotChar, Supplier<GuiElement> query) {
        super(slotChar);
        this.query = query;
    }

    @Override
    public ItemStack getItem(int index) {
        GuiElement element = query.get();
        return element == null ? null : element.getItem(index);
    }
}
