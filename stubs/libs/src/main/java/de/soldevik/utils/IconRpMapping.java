// Stand-in for the IconRpMapping utility: material -> resource-pack icon text, from icon-rp-mapping.yml.
package de.soldevik.utils;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class IconRpMapping {
    private final YamlConfiguration mapping;

    public IconRpMapping(JavaPlugin plugin) {
        mapping = TranslationMapping.load(plugin, "icon-rp-mapping.yml");
    }

    /** The item's icon with colour codes translated, else the default icon if asked for, else null. */
    public String getIcon(ItemStack item, boolean useDefault) {
        String icon = mapping.getString(item.getType().name(), useDefault ? mapping.getString("default") : null);
        return icon == null ? null : ChatColor.translateAlternateColorCodes('&', icon);
    }
}
