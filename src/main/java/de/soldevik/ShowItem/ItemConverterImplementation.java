/*
 * Turns a Bukkit item stack into a chat component that shows the item in a hover tooltip and runs
 * a showitem command when clicked. createComponent uses the hash of the item's string form as a
 * cache id, and builds a ComponentImplementation when none is cached or when logging at INFO or
 * above. The constructor filters a clone of the item, strips skull texture properties from its NBT
 * tag string and rejects tags over 30000 bytes. It also precomputes the hover and click events,
 * the optional icon, the name colour, and the "rawname" and "type" replacements. toTextComponent
 * and toString then choose a translation format for each player and fill its placeholders through
 * MineDown. Subclasses supply the item key, the NBT tag string, the default name colour and the
 * internal translation key.
 */
package de.soldevik.ShowItem;

import com.google.common.collect.ImmutableSet;

import de.soldevik.ShowItem.api.ItemConverter;
import de.soldevik.ShowItem.api.ItemDataTooLongException;
import de.soldevik.ShowItem.libs.kyori.adventure.key.InvalidKeyException;
import de.soldevik.ShowItem.libs.kyori.adventure.key.Key;
import de.soldevik.ShowItem.libs.kyori.adventure.nbt.api.BinaryTagHolder;
import de.soldevik.ShowItem.libs.kyori.adventure.text.Component;
import de.soldevik.ShowItem.libs.kyori.adventure.text.event.ClickEvent;
import de.soldevik.ShowItem.libs.kyori.adventure.text.event.HoverEvent;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.plain.PlainComponentSerializer;
import de.soldevik.ShowItem.libs.minedown.adventure.MineDown;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

public abstract class ItemConverterImplementation implements ItemConverter {
    /**
     * Each pattern matches one ordering of Signature and Value, with or without the "0:" list
     * index. The constructor replaces every match with Invalid:"" so skull texture data is not
     * copied into the hover tag. The lazy .+? keeps a match inside its own quoted value.
     */
    private final Pattern[] skullPropertiesPatterns = new Pattern[] {
            // skull texture properties that get replaced in the item tag
            Pattern.compile("Properties:\\{textures:\\[0:\\{Signature:\".+?\",Value:\".+?\"}]}"),
            Pattern.compile("Properties:\\{textures:\\[0:\\{Value:\".+?\",Signature:\".+?\"}]}"),
            Pattern.compile("Properties:\\{textures:\\[\\{Signature:\".+?\",Value:\".+?\"}]}"),
            Pattern.compile("Properties:\\{textures:\\[\\{Value:\".+?\",Signature:\".+?\"}]}")
    };
    // NBT whitelist
    private final Set<String> tagsToKeep = ImmutableSet.of(
            // tools
            "damage",
            "unbreakable",
            "candestroy",
            "custommodeldata",

            // blocks
            "canplaceon",
            "blockentitytag",
            "blockstatetag",

            // enchantments
            "ench",
            "enchantments",
            "storedenchantments",
            "repaircost",

            // modifiers
            "attributemodifiers",

            // potions
            "custompotioneffects",
            "potion",
            "custompotioncolor",

            // crossbows
            "chargedprojectiles",
            "charged",

            // common meta
            "display",
            "hideflags",

            // written books
            "resolved",
            "generation",
            "author",
            "title",
            "pages",

            // skulls
            "skullowner",

            // fireworks
            "explosion",
            "fireworks",

            // eggs
            "entitytag",

            // fish
            "bucketvarianttag",

            // map items
            "map",

            // map decorations
            "decorations",

            // suspicious stew
            "effects",

            // debug stick
            "debugproperty"
    );
    private String id = "376507", version = "-1329750808";
    protected final ShowItemPlugin plugin;

    public ItemConverterImplementation(ShowItemPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public abstract String getItemKey(ItemStack item);

    @Override
    public abstract String getTag(ItemStack itemStack);

    @Override
    public abstract ChatColor getNameColor(ItemStack itemStack);

    protected abstract String getTranslationKeyInternal(ItemStack itemStack);

    /**
     * Lowercases the given tag before the lookup, and every whitelist entry is lowercase, so the
     * check ignores case: "StoredEnchantments" becomes "storedenchantments" and returns true. A
     * null tag returns false.
     */
    public boolean shouldKeepTag(String tag) {
        return tag != null && tagsToKeep.contains(tag.toLowerCase());
    }

    @Override
    public String getTranslationKey(ItemStack itemStack) {
        // When the plugin's translation mapping is enabled, the key comes from that mapping.
        // Otherwise the subclass supplies it.
        return plugin.useTranslationMapping() ? plugin.getTransMap().getKey(itemStack) : getTranslationKeyInternal(itemStack);
    }

    @Override
    public List<String> getTranslateWith(ItemStack itemStack) {
        // Only skulls with a non-null owner add an entry. Every other item yields an empty list,
        // so the "type" translatable component built in the constructor gets no arguments.
        List<String> result = new ArrayList<>();
        if (itemStack.hasItemMeta() && itemStack.getItemMeta() instanceof SkullMeta) {
            SkullMeta skull = (SkullMeta) itemStack.getItemMeta();
            if (skull.hasOwner()) {
                String ownerName = skull.getOwner();
                if (ownerName != null) {
                    result.add(ownerName);
                }
            }
        }
        return result;
    }

    @Override
    public String getCustomName(ItemStack itemStack) {
        String name = "";

        if (itemStack.hasItemMeta()) {
            ItemMeta meta = itemStack.getItemMeta();
            if (meta.hasDisplayName()) {
                // The italic code is prepended, so a display name "Sword" becomes "§oSword". The
                // colour scan in the constructor therefore always meets this formatting code first
                // and skips past it. An item without a display name keeps the empty string.
                name = ChatColor.ITALIC + meta.getDisplayName();
            }
        }

        return name;
    }

    @Override
    public ComponentImplementation createComponent(ItemStack itemStack, Level logLevel) {
        // Items whose toString output is equal get the same id. That id is also the key the click
        // command uses to find the component again.
        int cacheId = itemStack.toString().hashCode();

        ComponentImplementation component = plugin.getCachedItem(cacheId);
        // Level.INFO is 800, so a FINE (500) request reuses a cached component. An INFO or WARNING
        // request always rebuilds the component and overwrites the cache entry, so the
        // constructor's log lines are emitted again.
        if (component == null || logLevel.intValue() >= Level.INFO.intValue()) {
            component = new ComponentImplementation(itemStack, cacheId, logLevel);
            plugin.cacheItem(cacheId, component);
        }
        return component;
    }

    /**
     * This is a non-static inner class: it uses the outer converter's plugin, its abstract methods
     * and getItemName.
     */
    public class ComponentImplementation implements de.soldevik.ShowItem.api.Component {

        private final ItemStack item;
        private final int cacheId;
        /**
         * Insertion order is kept, so "rawname" is put before "type" when the map is handed to
         * MineDown.replace.
         */
        private final Map<String, Component> replacements = new LinkedHashMap<>();
        private final ClickEvent clickEvent;
        private final HoverEvent<HoverEvent.ShowItem> hoverEvent;
        private final ChatColor nameColor;
        /**
         * Stays null unless the icon resource pack is enabled and a non-empty icon string is found
         * for the item.
         */
        private Component icon = null;
        private final String name;

        @SneakyThrows
        private ComponentImplementation(ItemStack itemStack, int cacheId, Level logLevel) {
            // Filters a clone, so the caller's stack is not modified. The filtered clone is both
            // stored and reassigned to the parameter, and every later step reads that filtered
            // copy.
            this.item = itemStack = filterItem(itemStack.clone());
            this.cacheId = cacheId;

            // translation key, legacy mappings are used for banners, potions and skulls
            String translationKey = plugin.getItemConverter().getTranslationKey(itemStack);
            // With a legacy mapping, banners, potions and skulls always take the mapping's key,
            // even when getTranslationKey used the subclass.
            if (plugin.getTransMap().isLegacy()
                    && (itemStack.getItemMeta() instanceof BannerMeta || itemStack.getItemMeta() instanceof PotionMeta || itemStack.getItemMeta() instanceof SkullMeta)) {
                translationKey = plugin.getTransMap().getKey(itemStack);
            }

            Key nbtKey;
            try {
                // Rewraps a malformed item key as an IllegalArgumentException that carries the
                // parser's message.
                nbtKey = Key.key(getItemKey(itemStack));
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException("Error while trying to parse mojang nbt data: " + e.getMessage());
            }
            BinaryTagHolder nbt = null;
            String tag = getTag(itemStack);
            if (tag != null) {
                // The cheap contains check avoids running the four regexes on tags that have no
                // skull properties.
                if (tag.contains("Properties:")) {
                    for (Pattern pattern : skullPropertiesPatterns) {
                        tag = pattern.matcher(tag).replaceAll( "Invalid:\"\"");
                    }
                }
                nbt = BinaryTagHolder.of(tag);
                plugin.getLogger().log(logLevel, "tagString: " + tag);
                // The tag is logged before this check, so the oversized string still appears in
                // the debug log. The limit counts bytes from getBytes() in the platform default
                // charset, and the message reports both the character length and the byte length.
                if (tag.getBytes().length > 30000) {
                    throw new ItemDataTooLongException("Tried to convert item which's string length was above the maximum allowed packet length! " + tag.length() + "/" + tag.getBytes().length + " Run the command with the -debug option for more info on the string!");
                }
            }

            this.hoverEvent = HoverEvent.showItem(
                    nbtKey,
                    itemStack.getAmount(),
                    nbt
            );

            // Without namespaced commands this yields "/showitem id:<cacheId>". With them, a
            // plugin name of ShowItem gives "/showitem:showitem id:<cacheId>".
            this.clickEvent = ClickEvent.runCommand("/" + (plugin.useNamespacedCommands() ? plugin.getName().toLowerCase() + ":" : "") + "showitem id:" + cacheId);

            // Icons
            if (plugin.useIconRp()) {
                String iconFont = plugin.getIconRpMap().getIcon(itemStack, true);
                if (iconFont != null && !iconFont.isEmpty()) {
                    // the icon gets the same hover and click events as the item
                    this.icon = LegacyComponentSerializer.legacySection().deserialize(iconFont)
                            .hoverEvent(this.hoverEvent)
                            .clickEvent(clickEvent);
                }
            }

            String customName = plugin.getItemConverter().getCustomName(itemStack);
            if (plugin.trimItemName()) {
                // The first regex collapses a leading run of codes followed by spaces down to the
                // last code: "§a§l  §bSword" becomes "§bSword". The second regex removes such a
                // run at the end: "Sword §a §b" becomes "Sword ".
                customName = customName.trim()
                        // remove extended colors at the front
                        .replaceAll("^(?:§\\w(?:§\\w)?\\s+)+(§\\w)(?:\\s)?", "$1")
                        // remove extended colors at the end
                        .replaceAll("(?:§\\w(?:§\\w)?\\s+)+(§\\w)(?:\\s)?$", "");
            }
            // A name such as "§o" strips to empty, so it is treated as having no custom name.
            if (!customName.isEmpty() && ChatColor.stripColor(customName).isEmpty()) {
                // if the string only consists of color codes we want to get rid of it
                customName = "";
            }

            // parse name
            // for rawname replacement and bracket color detection
            this.name = customName;

            ChatColor nameColor = null;
            if (!name.isEmpty()) {
                if (plugin.useNameColorForBrackets()) {
                    // Stops one character early so that i + 1 is always in range. Formatting codes
                    // such as §o are not colours and the scan continues past them: "§o§cSword"
                    // reaches 'c' at index 3 and stops on RED. For "§x" at index 0, i becomes 1 +
                    // 12 = 13 and the loop increment lands on 14, just past the six hex pairs.
                    for (int i = 0; i < name.length() - 1; i++) {
                        if (name.charAt(i) == ChatColor.COLOR_CHAR) {
                            i++;
                            if (name.charAt(i) == 'x') { // §x marker for extended color code, followed by six §-prefixed hex digits
                                i += 12;
                            } else {
                                nameColor = ChatColor.getByChar(name.charAt(i));
                                if (nameColor != null && nameColor.isColor()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // The placeholder text is the name with all codes stripped, and it carries the same
            // hover and click events as the item.
            replacements.put("rawname", Component.text(ChatColor.stripColor(name))
                    .hoverEvent(hoverEvent)
                    .clickEvent(clickEvent)
            );

            // if parsing the color codes didn't find a valid color code, try to use the default color instead
            if (nameColor == null || !nameColor.isColor()) {
                // This fallback is also taken when the name is empty or bracket colouring is
                // disabled, because nameColor is still null in those cases.
                nameColor = plugin.getItemConverter().getNameColor(itemStack);
            }
            this.nameColor = nameColor;

            // Each translate argument is parsed from legacy § codes. Only skull owners produce
            // arguments, filling the translation's first slot.
            replacements.put("type", Component.translatable(translationKey)
                    .args(plugin.getItemConverter().getTranslateWith(itemStack)
                            .stream()
                            .map(s -> LegacyComponentSerializer.legacySection().deserialize(s))
                            .collect(Collectors.toList())
                    )
                    .hoverEvent(hoverEvent)
                    .clickEvent(clickEvent)
            );
            // Runs last, after every final field is assigned, because toTextComponent reads them.
            // A null player is passed to render this log output.
            plugin.getLogger().log(logLevel, "Json string: " + toTextComponent(null));
        }

        @Override
        public Component toTextComponent(Player player) {
            Component icon;
            // Falls back to an empty component when the item has no icon or the plugin says the
            // player should not see icons.
            if (this.icon != null && plugin.shouldShowIcon(player)) {
                icon = this.icon;
            } else {
                icon = Component.empty();
            }

            String itemName;
            // Picks the format key for the name. Dots become underscores, and the key with colour
            // codes is tried before the stripped one: "§bMy.Sword" tries "item.custom.§bMy_Sword",
            // then "item.custom.My_Sword", then falls back to "item.named".
            if (name.isEmpty()) {
                itemName = "item.unnamed";
            } else if (plugin.hasTranslation(player, "item.custom." + name.replace('.', '_'))) {
                itemName = "item.custom." + name.replace('.', '_');
            } else if (plugin.hasTranslation(player, "item.custom." + ChatColor.stripColor(name.replace('.', '_')))) {
                itemName = "item.custom." + ChatColor.stripColor(name.replace('.', '_'));
            } else {
                itemName = "item.named";
            }

            // {color} is filled with the name color of the item itself
            String format = plugin.getRawTranslation(player, itemName, "color", nameColor.toString());

            // "name" is truncated by getItemName and given the item's events. "count" renders only
            // when the amount is above 1, so a single item leaves that placeholder empty.
            return new MineDown(format)
                    .replace(replacements)
                    .replace("name", Component.text().append(getItemName(player, name)
                            .hoverEvent(hoverEvent)
                            .clickEvent(clickEvent)
                    ).asComponent())
                    .replace("icon", icon)
                    .replace("count", (item.getAmount() > 1
                            ? plugin.getTranslation(player, "count", "count", Integer.toString(item.getAmount()))
                            : Component.empty()))
                    .toComponent();
        }

        @Override
        public String toJsonString(Player player) {
            // Serialises the per-player component to JSON with the Gson serializer.
            return GsonComponentSerializer.gson().serialize(toTextComponent(player));
        }

        @Override
        public String toString(Player player) {
            // Uses the same format-key selection as toTextComponent.
            String itemName;
            if (name.isEmpty()) {
                itemName = "item.unnamed";
            } else if (plugin.hasTranslation(player, "item.custom." + name.replace('.', '_'))) {
                itemName = "item.custom." + name.replace('.', '_');
            } else if (plugin.hasTranslation(player, "item.custom." + ChatColor.stripColor(name.replace('.', '_')))) {
                itemName = "item.custom." + ChatColor.stripColor(name.replace('.', '_'));
            } else {
                itemName = "item.named";
            }

            // {color} is filled with the name color of the item itself
            String format = plugin.getRawTranslation(player, itemName, "color", nameColor.toString());

            // Produces plain text. The icon becomes an empty string, and the "type" placeholder is
            // also given a readable material name: DIAMOND_SWORD becomes "Diamond Sword".
            return PlainComponentSerializer.plain().serialize(new MineDown(format)
                    .replace(replacements)
                    .replace("name", Component.text().append(getItemName(player, name)
                            .hoverEvent(hoverEvent)
                            .clickEvent(clickEvent)
                    ).asComponent())
                    .replace("icon", "")
                    .replace("type", WordUtils.capitalizeFully(item.getType().name().replace('_', ' ')))
                    .replace("count", (item.getAmount() > 1
                            ? plugin.getTranslation(player, "count", "count", Integer.toString(item.getAmount()))
                            : Component.empty()))
                    .toComponent()
            );
        }

        public ItemStack getItem() {
            return item;
        }

        public int getCacheId() {
            return cacheId;
        }
    }

    /**
     * A negative length disables truncation. The limit is checked against the stripped length but
     * cut from the raw string, so codes count toward it: with a limit of 5, "§bLongSword" strips
     * to 9 characters and is cut to "§bLon" plus the ellipsis translation.
     */
    private Component getItemName(Player player, String name) {
        int length = plugin.getItemNameLength();
        if (length >= 0 && ChatColor.stripColor(name).length() > length) {
            return LegacyComponentSerializer.legacySection().deserialize(name.substring(0, length))
                    .append(plugin.getTranslation(player, "item.name-ellipsis"));
        }
        return LegacyComponentSerializer.legacySection().deserialize(name);
    }

    /**
     * Mutates and returns the same stack; null input returns null. The plugin's own filter runs
     * first, then container contents are reduced and book pages are cleared.
     */
    public ItemStack filterItem(ItemStack itemStack) {
        if (itemStack == null) {
            return null;
        }

        plugin.filterInItem(itemStack);

        ItemMeta meta = itemStack.getItemMeta();

        try {
            // Shields are skipped by material name even though they carry block state meta.
            if (meta instanceof BlockStateMeta && ((BlockStateMeta) meta).hasBlockState() && !itemStack.getType().name().equals("SHIELD")) {
                BlockState blockState = ((BlockStateMeta) meta).getBlockState();
                if (blockState instanceof Container) {
                    // Inner stacks without meta are left unchanged, and each remaining stack is
                    // filtered recursively before it is stripped.
                    for (ItemStack innerStack : ((Container) blockState).getInventory()) {
                        if (innerStack == null || !innerStack.hasItemMeta()) {
                            continue;
                        }
                        // Run recursive to also filter inner items
                        filterItem(innerStack);

                        // Strip unneeded data from the inner stacks
                        ItemMeta innerMeta = innerStack.getItemMeta();

                        // Books, skulls and potions keep their full meta. Every other inner item
                        // is reduced to at most a name.
                        if (innerMeta instanceof BookMeta || innerMeta instanceof SkullMeta || innerMeta instanceof PotionMeta) {
                            continue;
                        }
                        ItemMeta titleMeta = null;
                        if (innerMeta.hasDisplayName()) {
                            String name = innerMeta.getDisplayName();
                            // Setting the meta to null resets the stack, so the following
                            // getItemMeta returns fresh default meta that only receives the name.
                            // A display name takes precedence over a localized name.
                            innerStack.setItemMeta(null);
                            titleMeta = innerStack.getItemMeta();
                            titleMeta.setDisplayName(name);
                        } else if (innerMeta.hasLocalizedName()) {
                            String name = innerMeta.getLocalizedName();
                            innerStack.setItemMeta(null);
                            titleMeta = innerStack.getItemMeta();
                            titleMeta.setLocalizedName(name);
                        }
                        // When the inner item has neither kind of name, titleMeta is still null,
                        // and all of its meta is removed.
                        innerStack.setItemMeta(titleMeta);
                    }
                    ((BlockStateMeta) meta).setBlockState(blockState);
                }
            }
        } catch (Error ignored) {}
        // Every book loses its pages, including books nested inside filtered containers, which
        // recurse through this method.
        if (meta instanceof BookMeta) {
            ((BookMeta) meta).setPages(new String[]{});
        }

        // Writes the meta back, including the block state updated inside the try block.
        itemStack.setItemMeta(meta);

        return itemStack;
    }
}
