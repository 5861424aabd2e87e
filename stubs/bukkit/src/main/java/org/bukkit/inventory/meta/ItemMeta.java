// Stand-in for org.bukkit.inventory.meta.ItemMeta: display name, lore, enchantments, localized name.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLocalizedName();
    String getLocalizedName();
    void setLocalizedName(String name);
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    boolean hasEnchants();
    Map<Enchantment, Integer> getEnchants();
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    ItemMeta clone();
}
