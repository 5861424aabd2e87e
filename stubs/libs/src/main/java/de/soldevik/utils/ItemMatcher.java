// Stand-in for the ItemMatcher utility: finds the first configured definition (materials, name regex) an item matches.
package de.soldevik.utils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ItemMatcher {
    private final List<MatchDefinition> definitions = new ArrayList<>();

    public ItemMatcher(Plugin plugin, ConfigurationSection section) {
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection definition = section.getConfigurationSection(key);
            if (definition == null) {
                plugin.getLogger().warning("Block definition " + key + " is not a section, skipped");
                continue;
            }
            Set<Material> materials = EnumSet.noneOf(Material.class);
            for (String name : definition.getStringList("materials")) {
                Material material = Material.matchMaterial(name);
                if (material == null) {
                    plugin.getLogger().warning("Unknown material " + name + " in block definition " + key);
                } else {
                    materials.add(material);
                }
            }
            try {
                String name = definition.getString("name");
                definitions.add(new MatchDefinition(key, materials, name == null ? null : Pattern.compile(name)));
            } catch (PatternSyntaxException e) {
                plugin.getLogger().warning("Invalid name regex in block definition " + key + ": " + e.getMessage());
            }
        }
    }

    /** The first definition the item matches, or null. */
    public MatchDefinition getMatching(ItemStack item) {
        for (MatchDefinition definition : definitions) {
            if (definition.matches(item)) {
                return definition;
            }
        }
        return null;
    }

    public static class MatchDefinition {
        private final String name;
        private final Set<Material> materials;
        private final Pattern namePattern;

        MatchDefinition(String name, Set<Material> materials, Pattern namePattern) {
            this.name = name;
            this.materials = materials;
            this.namePattern = namePattern;
        }

        public String getName() {
            return name;
        }

        boolean matches(ItemStack item) {
            if (!materials.contains(item.getType())) {
                return false;
            }
            if (namePattern == null) {
                return true;
            }
            return item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    && namePattern.matcher(ChatColor.stripColor(item.getItemMeta().getDisplayName())).matches();
        }
    }
}
