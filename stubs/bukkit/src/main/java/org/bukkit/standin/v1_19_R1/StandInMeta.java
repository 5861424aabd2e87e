// Stand-in for CraftBukkit's item metas: plain fields; equals and toString from the content.
package org.bukkit.standin.v1_19_R1;

import com.google.common.collect.ImmutableMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Equality and hash come from the printed content, so two metas of one class are equal exactly
 * when their set fields print alike.
 */
public class StandInMeta implements ItemMeta {
    private String displayName;
    private String localizedName;
    private List<String> lore;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public static ItemMeta forType(Material type) {
        switch (type) {
            case AIR: return null;
            // Both book kinds share one class here, while Bukkit has separate metas for writable
            // and signed books.
            case WRITTEN_BOOK: case WRITABLE_BOOK: return new Book();
            case PLAYER_HEAD: return new Skull();
            case POTION: return new Potion();
            // Materials that Bukkit gives a meta of their own, such as leather armour or banners,
            // get the plain one here.
            default: return new StandInMeta();
        }
    }

    public boolean isEmpty() { return content().isEmpty(); }

    protected Map<String, Object> content() {
        Map<String, Object> c = new LinkedHashMap<>();
        put(c, "display-name", displayName);
        put(c, "loc-name", localizedName);
        put(c, "lore", lore);
        Map<String, Integer> e = new LinkedHashMap<>();
        enchants.forEach((k, v) -> e.put(k.getKey().getKey(), v));
        put(c, "enchants", e.isEmpty() ? null : e);
        return c;
    }

    protected static void put(Map<String, Object> c, String key, Object value) {
        if (value != null) {
            c.put(key, value);
        }
    }

    public String toString() { return (getClass() == StandInMeta.class ? "UNSPECIFIC" : getClass().getSimpleName().toUpperCase()) + "_META:" + content(); }

    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && o.toString().equals(toString()); }

    public int hashCode() { return toString().hashCode(); }

    public StandInMeta clone() {
        try {
            StandInMeta m = (StandInMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.enchants = new LinkedHashMap<>(enchants);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLocalizedName() { return localizedName != null && !localizedName.isEmpty(); }
    public String getLocalizedName() { return localizedName; }
    public void setLocalizedName(String name) { localizedName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public Map<Enchantment, Integer> getEnchants() { return ImmutableMap.copyOf(enchants); }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored and every level is stored, whereas Bukkit refuses a
        // level outside the enchantment's range unless told to ignore it.
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    /** Written and writable books. */
    public static class Book extends StandInMeta implements BookMeta {
        private String title;
        private String author;
        private List<String> pages = new ArrayList<>();

        protected Map<String, Object> content() {
            Map<String, Object> c = super.content();
            put(c, "title", title);
            put(c, "author", author);
            put(c, "pages", pages.isEmpty() ? null : pages);
            return c;
        }

        public Book clone() {
            Book b = (Book) super.clone();
            b.pages = new ArrayList<>(pages);
            return b;
        }

        public boolean hasTitle() { return title != null; }
        public String getTitle() { return title; }
        /**
         * Every title is accepted here; Bukkit's setTitle returns false past its length limit.
         */
        public boolean setTitle(String title) { this.title = title; return true; }
        public boolean hasAuthor() { return author != null; }
        public String getAuthor() { return author; }
        public void setAuthor(String author) { this.author = author; }
        public boolean hasPages() { return !pages.isEmpty(); }
        public List<String> getPages() { return new ArrayList<>(pages); }
        public void setPages(String... pages) { this.pages = new ArrayList<>(Arrays.asList(pages)); }
        public void addPage(String... pages) { this.pages.addAll(Arrays.asList(pages)); }
    }

    /** Player heads. */
    public static class Skull extends StandInMeta implements SkullMeta {
        private String owner;

        protected Map<String, Object> content() {
            Map<String, Object> c = super.content();
            put(c, "skull-owner", owner);
            return c;
        }

        public boolean hasOwner() { return owner != null; }
        public String getOwner() { return owner; }
        public boolean setOwner(String owner) { this.owner = owner; return true; }
    }

    /** Potions: no effects modelled. */
    public static class Potion extends StandInMeta implements PotionMeta {
    }
}
