/*
 * Builds an item's key, translation key, name colour and an SNBT-style tag string from the Bukkit
 * item meta alone. getTag collects entries into an insertion-ordered map, drops those
 * shouldKeepTag rejects and joins the rest in braces. text turns legacy-coloured strings into
 * single-quoted JSON components, and quote escapes every string it wraps.
 */
package de.soldevik.ShowItem.internal;

import de.soldevik.ShowItem.ItemConverterImplementation;
import de.soldevik.ShowItem.ShowItemPlugin;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Converts items with the Bukkit API alone, so it works on every server version. Its tag holds
 * only what the item meta exposes: name, lore, enchantments, book and skull data.
 */
public class ItemConverter_fallback extends ItemConverterImplementation {

    /**
     * Joins elements as an SNBT list, for example a and b into [a,b]; an empty stream gives [].
     */
    private static final Collector<CharSequence, ?, String> LIST = Collectors.joining(",", "[", "]");

    public ItemConverter_fallback(ShowItemPlugin plugin) {
        super(plugin);
    }

    @Override
    public String getItemKey(ItemStack item) {
        return item.getType().getKey().toString();
    }

    @Override
    protected String getTranslationKeyInternal(ItemStack itemStack) {
        NamespacedKey key = itemStack.getType().getKey();
        // For stone this gives block.minecraft.stone, for a diamond sword
        // item.minecraft.diamond_sword.
        return (itemStack.getType().isBlock() ? "block." : "item.") + key.getNamespace() + "." + key.getKey();
    }

    @Override
    public ChatColor getNameColor(ItemStack itemStack) {
        // Mirrors the client, which shows enchanted items of common rarity in aqua.
        return itemStack.getEnchantments().isEmpty() ? ChatColor.WHITE : ChatColor.AQUA;
    }

    @Override
    public String getTag(ItemStack itemStack) {
        if (!itemStack.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = itemStack.getItemMeta();
        // LinkedHashMap keeps insertion order, so the tag always reads display, Enchantments,
        // author, title, pages, SkullOwner as far as present.
        Map<String, String> tags = new LinkedHashMap<>();

        List<String> display = new ArrayList<>();
        if (meta.hasDisplayName()) {
            display.add("Name:" + text(meta.getDisplayName()));
        }
        if (meta.hasLore()) {
            display.add("Lore:" + meta.getLore().stream().map(this::text).collect(LIST));
        }
        if (!display.isEmpty()) {
            tags.put("display", "{" + String.join(",", display) + "}");
        }
        if (meta.hasEnchants()) {
            // Each enchantment becomes {id:"minecraft:sharpness",lvl:5s}; the s suffix marks the
            // level as a short.
            tags.put("Enchantments", meta.getEnchants().entrySet().stream()
                    .map(e -> "{id:" + quote(e.getKey().getKey().toString(), '"') + ",lvl:" + e.getValue() + "s}")
                    .collect(LIST));
        }
        if (meta instanceof BookMeta) {
            BookMeta book = (BookMeta) meta;
            if (book.hasAuthor()) {
                tags.put("author", quote(book.getAuthor(), '"'));
            }
            if (book.hasTitle()) {
                tags.put("title", quote(book.getTitle(), '"'));
            }
            if (book.hasPages()) {
                tags.put("pages", book.getPages().stream().map(this::text).collect(LIST));
            }
        }
        if (meta instanceof SkullMeta && ((SkullMeta) meta).hasOwner()) {
            tags.put("SkullOwner", quote(((SkullMeta) meta).getOwner(), '"'));
        }

        tags.keySet().removeIf(key -> !shouldKeepTag(key));
        // Null rather than an empty {} when nothing is left after filtering.
        if (tags.isEmpty()) {
            return null;
        }
        // A sword named gold Blade with Sharpness V ends as
        // {display:{Name:'{"color":"gold","text":"Blade"}'},Enchantments:[{id:"minecraft:sharpness",lvl:5s}]}
        // when both entries are kept.
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }

    /**
     * Legacy text as a JSON text component in a single-quoted SNBT string.
     */
    private String text(String legacy) {
        return quote(GsonComponentSerializer.gson().serialize(LegacyComponentSerializer.legacySection().deserialize(legacy)), '\'');
    }

    private static String quote(String value, char quote) {
        // Backslashes are doubled before the quote is escaped; the other order would double the
        // backslash just added, so quote("a'b", '\'') gives 'a\'b' and not 'a\\'b'.
        return quote + value.replace("\\", "\\\\").replace(String.valueOf(quote), "\\" + quote) + quote;
    }
}
