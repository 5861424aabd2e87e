// Stand-in for org.bukkit.enchantments.Enchantment: a handful, with their 1.19 field names.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("protection", "PROTECTION_ENVIRONMENTAL");
    public static final Enchantment DAMAGE_ALL = new Enchantment("sharpness", "DAMAGE_ALL");
    public static final Enchantment DURABILITY = new Enchantment("unbreaking", "DURABILITY");
    public static final Enchantment MENDING = new Enchantment("mending", "MENDING");
    private final NamespacedKey key;
    private final String name;

    protected Enchantment(String key, String name) {
        this.key = NamespacedKey.minecraft(key);
        this.name = name;
        // Registers itself on construction; in Bukkit the constructor only keeps the key, and
        // registerEnchantment adds it to the lookup.
        BY_KEY.put(this.key, this);
    }

    public NamespacedKey getKey() { return key; }
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    public static Enchantment getByName(String name) {
        return BY_KEY.values().stream().filter(e -> e.name.equals(name)).findFirst().orElse(null);
    }

    public String toString() { return "Enchantment[" + key + ", " + name + "]"; }
}
