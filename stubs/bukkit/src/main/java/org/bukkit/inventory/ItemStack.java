// Stand-in for org.bukkit.inventory.ItemStack: type, amount, damage and a meta copy; equality from its whole content.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.standin.v1_19_R1.StandInMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        // A null type is kept as given; Bukkit's constructor rejects it with
        // IllegalArgumentException.
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public ItemMeta getItemMeta() {
        return meta == null ? StandInMeta.forType(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !((StandInMeta) meta).isEmpty();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        // Always true here, and the meta is stored whatever the type; Bukkit returns false when
        // the meta cannot apply to the item's type.
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Collections.emptyMap() : meta.getEnchants();
    }

    public boolean isSimilar(ItemStack other) {
        if (other == null) {
            return false;
        }
        ItemStack a = clone();
        a.amount = other.amount;
        return a.equals(other);
    }

    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    public String toString() {
        return "ItemStack{" + type + " x " + amount + (durability != 0 ? ", damage=" + durability : "")
                + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    public boolean equals(Object o) { return o instanceof ItemStack && o.toString().equals(toString()); }

    public int hashCode() { return toString().hashCode(); }
}
