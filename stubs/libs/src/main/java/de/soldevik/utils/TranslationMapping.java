// Stand-in for the TranslationMapping utility: material -> Minecraft translation key, from translation-mapping.yml.
package de.soldevik.utils;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class TranslationMapping {
    private final YamlConfiguration mapping;
    private final boolean legacy;

    public TranslationMapping(JavaPlugin plugin) {
        mapping = load(plugin, "translation-mapping.yml");
        String[] version = plugin.getServer().getBukkitVersion().split("[.-]");
        legacy = Integer.parseInt(version[0]) == 1 && Integer.parseInt(version[1]) < 13;
    }

    /** The file from the data folder, saved there from the jar first if missing. */
    static YamlConfiguration load(JavaPlugin plugin, String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /** The mapped key of the item's material, else the vanilla block or item key. */
    public String getKey(ItemStack item) {
        Material type = item.getType();
        NamespacedKey key = type.getKey();
        return mapping.getString(type.name(),
                (type.isBlock() ? "block." : "item.") + key.getNamespace() + "." + key.getKey());
    }

    public boolean isLegacy() {
        return legacy;
    }
}
