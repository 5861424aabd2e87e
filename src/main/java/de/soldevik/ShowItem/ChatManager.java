/*
 * Lets players show items, their inventory or their ender chest in chat. Typed keywords are
 * swapped for hidden tags, and those tags are later expanded into rich components. On input,
 * getReplacedMessage turns each permitted keyword into a tag such as "$showitem42$" (a cached item
 * id) or "$showitem:inv:<id>$" (a cached inventory), after cooldown, block-list and slot checks.
 * On output, getReplacedJson walks a chat JSON tree and splits each text holding a tag into the
 * text before it, the shown component and the rest. getReplacedText does the same for plain legacy
 * text. The constructor picks the JSON serializer and the chat listener, and the JSON results are
 * cached per player.
 */
package de.soldevik.ShowItem;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonParseException;

import de.soldevik.ShowItem.api.ItemDataTooLongException;
import de.soldevik.ShowItem.api.ShowItem;
import de.soldevik.ShowItem.api.data.Data;
import de.soldevik.ShowItem.libs.kyori.adventure.text.Component;
import de.soldevik.ShowItem.libs.kyori.adventure.text.event.ClickEvent;
import de.soldevik.ShowItem.libs.kyori.adventure.text.event.HoverEvent;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.gson.legacyimpl.NBTLegacyHoverEventSerializer;
import de.soldevik.utils.ItemMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class ChatManager implements Listener {

    public enum Type {
        AUTO,
        PROTOCOLLIB,
        NMS,
        REFLECTION;
    }

    protected final ShowItemPlugin plugin;
    /**
     * Opening marker of every hidden tag. Its first character, "$", is also used as the closing
     * delimiter, so a full item tag reads "$showitem42$".
     */
    private final String internalTag = "$showitem";
    private final String internalInvTag = ":inv:";
    private final String internalEnderTag = ":ender:";
    /**
     * Group 1 is the type marker (empty for an item, ":inv:" or ":ender:"), and group 2 is the id,
     * made of word characters and hyphens. It must agree with the tags built in replace,
     * replaceInv and replaceEnder.
     */
    private final Pattern internalTagPattern = Pattern.compile("\\$showitem(|:inv:|:ender:)([-\\w]+)\\$");

    /**
     * Component shown when a tag's cache id has no cached item. It stays null if even the
     * placeholder item cannot be converted, and then such tags are left untouched.
     */
    private ItemConverterImplementation.ComponentImplementation fallbackComponent;
    private Cache<String, String> jsonCache;

    /**
     * Set after the first serialization failure is logged, so later failures of this instance
     * return null silently.
     */
    private boolean parseExceptionPrinted = false;

    /**
     * Built once in the constructor, so its legacy or modern output applies to every Adventure
     * component serialized here.
     */
    private GsonComponentSerializer componentSerializer;

    public ChatManager(ShowItemPlugin plugin) {
        this.plugin = plugin;

        GsonComponentSerializer.Builder serializerBuilder = GsonComponentSerializer.builder();
        // When the first version number is at most 1 and the second at most 15 (for example 1.12),
        // hover events are written in the legacy form with NBT item data, and colors are reduced
        // to the named palette.
        if (plugin.getServerVersionNumbers()[0] <= 1 && plugin.getServerVersionNumbers()[1] <= 15) {
            serializerBuilder
                    .emitLegacyHoverEvent()
                    .legacyHoverEventSerializer(NBTLegacyHoverEventSerializer.get())
                    .downsampleColors();
            plugin.getLogger().log(Level.INFO, "Detected old server version. Using legacy component serializer!");
        }
        componentSerializer = serializerBuilder.build();

        // The placeholder is a barrier item renamed with the "item.unknown" translation.
        ItemStack unknown = new ItemStack(Material.BARRIER);
        ItemMeta meta = unknown.getItemMeta();
        meta.setDisplayName(plugin.getTranslation("item.unknown"));
        unknown.setItemMeta(meta);
        try {
            fallbackComponent = plugin.getItemConverter().createComponent(unknown, Level.FINE);
        } catch (ItemDataTooLongException e) {
            fallbackComponent = null;
        }

        plugin.getLogger().info("Using " + getClass().getSimpleName());

        // Keyed by the receiving player and the raw input JSON, because icons and translations are
        // rendered for that player. Holds at most 100 entries.
        jsonCache = CacheBuilder.newBuilder().maximumSize(100).build();

        // If this listener class cannot be loaded, constructed or run (any Throwable), the plain
        // AsyncPlayerChatEvent listener below is registered instead, so exactly one chat path is
        // active.
        try {
            Class.forName("de.soldevik.ShowItem.adapter.PaperPreviewListener").getConstructor(ShowItemPlugin.class).newInstance(plugin);
        } catch (Throwable e) {
            plugin.getServer().getPluginManager().registerEvents(new ChatPacketListener(), plugin);
        }
    }

    public abstract void close();

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerInput(PlayerCommandPreprocessEvent e) {
        // Plain messages are always processed. A message starting with "/" is processed only if
        // "*" or its lowercased label without the slash is configured; for "/MSG Bob [item]" the
        // label checked is "msg".
        if (e.getMessage() == null || (e.getMessage().startsWith("/")
                && !plugin.getChatCommands().contains("*")
                && !plugin.getChatCommands().contains(e.getMessage().split(" ")[0].toLowerCase().substring(1)))) {
            return;
        }

        String message = getReplacedMessage(e, e.getMessage());

        // The message is written back only when it changed and no replacement step cancelled the
        // event.
        if (message != null && !e.isCancelled() && !e.getMessage().equals(message)) {
            e.setMessage(message);
        }
    }

    /**
     * Handles ordinary chat. It is registered only when the reflective listener in the constructor
     * fails.
     */
    class ChatPacketListener implements Listener {
        @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
        public void onPlayerChat(AsyncPlayerChatEvent e) {
            String message = getReplacedMessage(e, e.getMessage());

            if (message != null && !e.isCancelled() && !e.getMessage().equals(message)) {
                e.setMessage(message);
            }
        }
    }

    /**
     * Typed tags are stripped first so a player cannot reference another cache id or inventory.
     * Inventory, then ender chest, then items are replaced, so a slot keyword such as "[%slot%]"
     * does not take "[inv]" for a slot. A null from a step keeps the message so far, though that
     * step may have cancelled the event.
     */
    public <E extends PlayerEvent & Cancellable> String getReplacedMessage(E event, String message) {
        // The contains check is a cheap guard; the regex removes every complete tag the player
        // typed.
        if (message.contains(internalTag)) {
            // Remove internal tags of the form "$showitem:inv:<uuid>$" or "$showitem<id>$"
            Matcher m = internalTagPattern.matcher(message);
            message = m.replaceAll("");
        }
        if (event.getPlayer().hasPermission("showitem.chat.inv")) {
            // Replace inv in chat with internal tags in the form of "$showitem:inv:<uuid>$"
            String s = replaceInvVariables(event, message);
            if (s != null) {
                message = s;
            }
        }
        if (event.getPlayer().hasPermission("showitem.chat.ender")) {
            // Replace enderchest in chat with internal tags in the form of "$showitem:ender:<uuid>$"
            String s = replaceEnderVariables(event, message);
            if (s != null) {
                message = s;
            }
        }
        if (event.getPlayer().hasPermission("showitem.chat")) {
            // Replace items in chat with internal tags in the form of "$showitem<id>$"
            String s = replaceItemVariables(event, message);
            if (s != null) {
                message = s;
            }
        }
        return message;
    }

    private <E extends PlayerEvent & Cancellable> String replaceItemVariables(E event, String s) {
        // Read once, because every keyword containing "%slot%" needs this permission.
        final boolean usePerSlotPermission = event.getPlayer().hasPermission("showitem.chat.slot");
        for (String keyword : plugin.getChatVars()) {
            if (keyword.contains("%slot%")) {
                if (usePerSlotPermission) {
                    try {
                        // Pattern.quote wraps the keyword in \Q...\E, and "%slot%" becomes
                        // \E(\w+)\Q, so the slot is captured as a group. For example, "[%slot%]"
                        // becomes \Q[\E(\w+)\Q]\E, which matches "[3]" or "[Helmet]" with group
                        // "3" or "Helmet".
                        Matcher m = Pattern.compile("(?i)" + Pattern.quote(keyword).replace("%slot%", "\\E(\\w+)\\Q")).matcher(s);
                        while (s != null && m.find()) {
                            if (m.groupCount() > 0) {
                                s = replace(event, s, keyword, m.group(1));
                            }
                        }
                    } catch (PatternSyntaxException | NumberFormatException ignored) {
                    }
                }
            } else {
                // Plain containment is tried first; the regex covers case-insensitive matches such
                // as "[ITEM]" for "[item]".
                if (s.contains(keyword) || s.matches(".*(?i)"+ Pattern.quote(keyword) +".*")) {
                    s = replace(event, s, keyword, null);
                }
            }
            // A null means a step cancelled the event, or the item was blocked, so no later
            // keyword is processed.
            if (s == null) {
                break;
            }
        }
        return s;
    }

    private <E extends PlayerEvent & Cancellable> String replace(E event, String s, String keyword, String slot) {
        // No slot means the keyword refers to the held item.
        boolean mainhand = slot == null;
        Player p = event.getPlayer();
        ItemStack item;
        // getItemInMainHand is missing on servers without an off hand; getItemInHand is the older
        // equivalent.
        try {
            item = p.getInventory().getItemInMainHand();
        } catch (NoSuchMethodError ex) {
            item = p.getInventory().getItemInHand();
        }
        if (!mainhand) {
            try {
                // The slot comes from a \w+ group, so it is never negative; a non-numeric slot
                // falls into the named-slot branch.
                int index = Integer.parseInt(slot);
                // An index outside the inventory is rejected here.
                if (index >= event.getPlayer().getInventory().getSize()) {
                    plugin.sendMessage(p, plugin.getTranslation(p, "error.invalid-slot", "input", String.valueOf(index)));
                    event.setCancelled(true);
                    return null;
                }
                // An empty slot can yield null, which the air check below treats like an empty
                // hand.
                item = p.getInventory().getItem(index);
            } catch (NumberFormatException ignored) {
                // Named slots
                switch (slot.toLowerCase()) {
                    case "mainhand":
                        try {
                            item = p.getInventory().getItemInMainHand();
                        } catch (NoSuchMethodError noSuchMethodError) {
                            item = p.getInventory().getItemInHand();
                        }
                        break;
                    case "offhand":
                    case "lefthand":
                    case "shield":
                        try {
                            // On servers without an off hand, item keeps the main-hand item read
                            // above.
                            item = p.getInventory().getItemInOffHand();
                        } catch (NoSuchMethodError noSuchMethodError) {
                            // No offhand item :)
                        }
                        break;
                    case "helmet":
                    case "cap":
                        item = p.getInventory().getHelmet();
                        break;
                    case "chest":
                    case "chestplate":
                        item = p.getInventory().getChestplate();
                        break;
                    case "leggings":
                    case "pants":
                        item = p.getInventory().getLeggings();
                        break;
                    case "shoes":
                    case "boots":
                        item = p.getInventory().getBoots();
                        break;
                    // Unknown slot names cancel the message and tell the player the input they
                    // typed.
                    default:
                        plugin.sendMessage(p, plugin.getTranslation(p, "error.invalid-slot", "input", slot));
                        event.setCancelled(true);
                        return null;
                }
            }
        }

        if (item != null && !item.getType().equals(Material.AIR)) {
            // The cooldown is only spent when there is an item to show.
            if (!plugin.checkCooldown(p, ShowItem.MessageTarget.CHAT)) {
                event.setCancelled(true);
                return null;
            }
            ItemMatcher.MatchDefinition definition = plugin.getItemMatcher().getMatching(item);
            // A matching block definition stops the item unless the player has the general bypass
            // or the bypass named after that definition. This path returns null without cancelling
            // the event, so the message goes on without the item.
            if (definition != null && !event.getPlayer().hasPermission("showitem.blockbypass")
                    && !event.getPlayer().hasPermission("showitem.blockbypass.specific." + definition.getName())) {
                plugin.sendMessage(event.getPlayer(), plugin.getTranslation(event.getPlayer(), "error.item-blocked",
                        "definition", definition.getName()));
                return null;
            }

            int cacheId;
            try {
                // The conversion caches the item and returns the id that modifyComponent and
                // getReplacedText later resolve.
                cacheId = plugin.getItemConverter().createComponent(item, Level.FINE).getCacheId();
            } catch (ItemDataTooLongException e) {
                event.setCancelled(true);
                p.sendMessage(ChatColor.RED + e.getMessage());
                return null;
            }
            // For cache id 42 this yields "$showitem42$". quoteReplacement escapes the dollar
            // signs so replaceAll inserts them literally.
            String replaceWith = Matcher.quoteReplacement(internalTag + cacheId + internalTag.charAt(0));
            String toReplace = "(?i)" + Pattern.quote(keyword);
            if (slot != null) {
                // Only this slot's form of the keyword is replaced, so "[3]" and "[helmet]" in one
                // message get separate tags. The slot is made of word characters, so it adds no
                // regex syntax.
                toReplace = toReplace.replace("%slot%", "\\E" + slot + "\\Q");
            }
            return spamProtectedReplace(s, p, toReplace, replaceWith);
        } else if (!plugin.showEmptyHand()) {
            event.setCancelled(true);
            plugin.sendMessage(p, plugin.getTranslation(p, "error.no-item"));
            return null;
        } else if (mainhand) {
            // A literal pass and then a case-insensitive pass replace every form of the keyword
            // with the "item.none" text.
            String replaced = s.replace(keyword, plugin.getTranslation("item.none"));
            try {
                replaced = replaced.replaceAll("(?i)" + Pattern.quote(keyword), Matcher.quoteReplacement(plugin.getTranslation("item.none")));
            } catch (PatternSyntaxException ignored) {
            }
            return replaced;
        } else {
            try {
                // For a slot keyword, only that slot's occurrences become the "item.none" text.
                s = s.replaceAll("(?i)" + Pattern.quote(keyword).replace("%slot%", "\\E" + slot + "\\Q"), Matcher.quoteReplacement(plugin.getTranslation("item.none")));
            } catch (PatternSyntaxException ignored) {
            }
        }
        return s;
    }

    private <E extends PlayerEvent & Cancellable> String replaceInvVariables(E event, String s) {
        boolean replaced = false;
        for (String keyword : plugin.getChatInvVars()) {
            // Returns null when no keyword occurs or when a step returned null; once s is null,
            // the remaining keywords are skipped.
            if (s != null && (s.contains(keyword) || s.matches(".*(?i)"+ Pattern.quote(keyword) +".*"))) {
                s = replaceInv(event, s, keyword);
                replaced |= s != null;
            }
        }
        return replaced ? s : null;
    }

    private <E extends PlayerEvent & Cancellable> String replaceInv(E event, String s, String keyword) {
        Player p = event.getPlayer();
        // Each matching keyword consumes a cooldown check; on failure the event is cancelled.
        if (!plugin.checkCooldown(p, ShowItem.MessageTarget.CHAT)) {
            event.setCancelled(true);
            return null;
        }

        // The returned id is what getShownInv resolves when the tag is rendered.
        String uuid = plugin.cacheInv(p);
        String replaceWith = Matcher.quoteReplacement(internalTag + internalInvTag + uuid  + internalTag.charAt(0));
        String toReplace = "(?i)" + Pattern.quote(keyword);
        return spamProtectedReplace(s, p, toReplace, replaceWith);
    }

    private <E extends PlayerEvent & Cancellable> String replaceEnderVariables(E event, String s) {
        boolean replaced = false;
        for (String keyword : plugin.getChatEnderVars()) {
            // Mirrors replaceInvVariables for the ender chest keywords.
            if (s != null && (s.contains(keyword) || s.matches(".*(?i)"+ Pattern.quote(keyword) +".*"))) {
                s = replaceEnder(event, s, keyword);
                replaced |= s != null;
            }
        }
        return replaced ? s : null;
    }

    private <E extends PlayerEvent & Cancellable> String replaceEnder(E event, String s, String keyword) {
        Player p = event.getPlayer();
        if (!plugin.checkCooldown(p, ShowItem.MessageTarget.CHAT)) {
            event.setCancelled(true);
            return null;
        }

        // Same tag layout as replaceInv, but with the ":ender:" marker.
        String uuid = plugin.cacheEnder(p);
        String replaceWith = Matcher.quoteReplacement(internalTag + internalEnderTag + uuid  + internalTag.charAt(0));
        String toReplace = "(?i)" + Pattern.quote(keyword);
        return spamProtectedReplace(s, p, toReplace, replaceWith);
    }

    private String spamProtectedReplace(String s, Player p, String toReplace, String replaceWith) {
        // Players with the spam permission, or a limit of zero or less, get every occurrence
        // replaced.
        if (p.hasPermission("showitem.chat.spam") || plugin.getMaxChatVars() <= 0) {
            return s.replaceAll(toReplace, replaceWith);
        } else {
            // Only the first getMaxChatVars occurrences become tags, and any beyond that show the
            // overflow text. With a limit of 2, "[i] [i] [i]" gives two tags and one overflow
            // text.
            for (int i = 0; i < plugin.getMaxChatVars(); i++) {
                s = s.replaceFirst(toReplace, replaceWith);
            }
            return s.replaceAll(toReplace, plugin.getOverflowDisplay());
        }
    }

    public String getReplacedJson(Player p, String json) {
        if (json != null && json.contains("$showitem")) {
            // The key prefixes the player's UUID (or nothing without a player), so output rendered
            // for one player is not reused for another.
            String key = (p != null ? p.getUniqueId() : "") + json;
            String cached = jsonCache.getIfPresent(key);
            if (cached != null) {
                return cached;
            } else {
                try {
                    // The JSON is parsed fresh for each miss; the replacement steps below modify
                    // this parsed tree in place.
                    Object object = new JSONParser().parse(json);
                    String message = getReplacedJson(p, object);
                    if (message != null) {
                        jsonCache.put(key, message);
                        return message;
                    } else {
                        plugin.getLogger().warning("Unable to parse json string '" + json + "'");
                    }
                } catch (ParseException e) {
                    // A parse failure is printed and yields null, like input without tags.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Only objects and arrays are handled; any other top-level JSON value gives null.
     */
    private String getReplacedJson(Player p, Object object) throws ParseException {
        String result = null;
        if (object instanceof JSONObject) {
            result = modifyComponent(p, (JSONObject) object).toJSONString();
        } else if (object instanceof JSONArray) {
            JSONArray modified = modifyComponent(p, (JSONArray) object);
            if (modified != null) {
                result = modified.toJSONString();
            }
        }
        return result;
    }

    private JSONArray modifyComponent(Player p, JSONArray array) throws ParseException {
        for (int i = 0; i < array.size(); i++) {
            Object innerObject = array.get(i);
            if (innerObject instanceof JSONObject) {
                array.set(i, modifyComponent(p, (JSONObject) innerObject));
            } else if (innerObject instanceof JSONArray) {
                array.set(i, modifyComponent(p, (JSONArray) innerObject));
            } else if (innerObject instanceof String) {
                if (((String) innerObject).contains("$showitem")) {
                    // A bare string holding a tag is wrapped as {"text": ...} so it can be split
                    // like an object.
                    array.set(i, modifyComponent(p, new JSONObject(ImmutableMap.of("text", innerObject))));
                }
            } else {
                // Numbers, booleans and other values are left in place after the warning.
                plugin.getLogger().warning("Unable to modify " + innerObject.getClass().getName() + " '" + innerObject + "' of JSONArray '" + array.toJSONString() + "'");
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private JSONObject modifyComponent(Player p, JSONObject input) throws ParseException {
        // "text" takes precedence over "translate"; with neither key, only the "extra" and "with"
        // children are searched.
        String textKey = "";
        if (input.containsKey("text")) {
            textKey = "text";
        } else if (input.containsKey("translate")) {
            textKey = "translate";
        }
        if (!textKey.isEmpty() && input.get(textKey) instanceof String) {
            String text = (String) input.get(textKey);
            int start = text.indexOf(internalTag);
            if (start >= 0) {
                // Search for ending tag
                int end = text.indexOf(internalTag.charAt(0), start + internalTag.length());
                if (end > start + internalTag.length()) {
                    String id = text.substring(start + internalTag.length(), end);
                    Data.Type type = null;
                    String uuid = null;
                    if (id.startsWith(internalInvTag)) {
                        type = Data.Type.INVENTORY;
                        uuid = id.substring(internalInvTag.length());
                    } else if (id.startsWith(internalEnderTag)) {
                        type = Data.Type.ENDERCHEST;
                        uuid = id.substring(internalEnderTag.length());
                    }
                    // Inventory and ender chest ids are resolved through getShownInv; an unknown
                    // id still renders, with the player shown as "Unknown".
                    if (type != null) {
                        Data data = plugin.getShownInv(uuid);
                        String playerName = "Unknown";
                        if (data != null) {
                            playerName = data.getPlayerName();
                        }
                        // Only the text before the tag stays on this component, and the shown part
                        // and the rest go into "extra" below.
                        input.put(textKey, text.substring(0, start));

                        List extra = new ArrayList();
                        // The click runs "/show<type key> id:<id>", prefixed with the lowercased
                        // plugin name and ":" when namespaced commands are on.
                        String inventoryText = toJson(plugin.getTranslation(p, type.getKey() + ".chat", "player", playerName, "id", uuid)
                                .clickEvent(ClickEvent.runCommand("/" + (plugin.useNamespacedCommands() ? plugin.getName().toLowerCase() + ":" : "") + "show" + type.getKey() + " id:" + uuid))
                                .hoverEvent(HoverEvent.showText(plugin.getTranslation(p, type.getKey() + ".hover", "player", playerName, "id", uuid))));
                        extra.add((JSONObject)new JSONParser().parse(inventoryText));

                        // The clone keeps this component's style keys and any original "extra", so
                        // the remaining text keeps its formatting. It is taken before "extra" is
                        // replaced below.
                        JSONObject innerText = (JSONObject) input.clone();
                        // Only the first tag in a text is handled here; later tags in the
                        // remainder are found when the "extra" loop below recurses into this
                        // clone.
                        innerText.put(textKey, text.substring(end + 1));

                        extra.add(innerText);
                        input.put("extra", extra);
                    } else {
                        try {
                            int cacheId = Integer.parseInt(id);

                            ItemConverterImplementation.ComponentImplementation component = plugin.getCachedItem(cacheId);
                            if (component == null) {
                                component = fallbackComponent;
                            }
                            if (component != null) {
                                input.put(textKey, text.substring(0, start));

                                List extra = new ArrayList();
                                // The serialized item is wrapped in brackets so it parses as an
                                // array whose elements are appended one by one.
                                extra.addAll((Collection) new JSONParser().parse("[" + toJson(component.toTextComponent(p)) + "]"));

                                JSONObject innerText = (JSONObject) input.clone();
                                innerText.put(textKey, text.substring(end + 1));

                                extra.add(innerText);
                                input.put("extra", extra);
                            }
                        } catch (NumberFormatException e) {
                            plugin.getLogger().warning("\"" + id + "\" in \"" + text + "\" is not a valid cache id?");
                        }
                    }
                }
            }
        }
        // Runs after the split above, so new children, including the remainder clone, are also
        // searched. Bare strings are wrapped as text objects, and other values are kept.
        if (input.containsKey("extra")) {
            List extra = new ArrayList();
            for (Object object : (List) input.get("extra")) {
                JSONObject innerObject = null;
                if (object instanceof JSONObject) {
                    innerObject = (JSONObject) object;
                } else if (object instanceof String) {
                    innerObject = new JSONObject(ImmutableMap.of("text", object));
                }
                if (innerObject != null) {
                    extra.add(modifyComponent(p, innerObject));
                } else {
                    extra.add(object);
                }
            }
            input.put("extra", extra);
        }
        // "with" holds the arguments of a translated component, and its entries are searched the
        // same way.
        if (input.containsKey("with")) {
            List with = new ArrayList();
            for (Object object : (List)input.get("with")) {
                JSONObject innerObject = null;
                if (object instanceof JSONObject) {
                    innerObject = (JSONObject) object;
                } else if (object instanceof String) {
                    innerObject = new JSONObject(ImmutableMap.of("text", object));
                }
                if (innerObject != null) {
                    if (innerObject.containsKey("insertion") && !innerObject.containsKey("extra")) {
                        // Components with an insertion but no extra are kept unchanged
                        with.add(innerObject);
                    } else {
                        with.add(modifyComponent(p, innerObject));
                    }
                } else {
                    with.add(object);
                }
            }
            input.put("with", with);
        }
        return input;
    }

    protected String getReplacedText(Player p, String s) {
        // Returns null when nothing needs replacing, so callers keep their message.
        if (!s.contains("$showitem")) {
            return null;
        }
        // Keyed by the full tag text; a tag repeated in the message is resolved once, and entries
        // keep the order of first appearance.
        Map<String, String> replacements = new LinkedHashMap<>();

        Matcher m = internalTagPattern.matcher(s);
        while (m.find()) {
            String uuidKey = "$showitem";
            String typeTag = m.group(1);
            Data.Type type = null;
            String uuid = m.group(2);

            if (typeTag.equals(internalInvTag)) {
                type = Data.Type.INVENTORY;
                uuidKey += internalInvTag;
            } else if (typeTag.equals(internalEnderTag)) {
                type = Data.Type.ENDERCHEST;
                uuidKey += internalEnderTag;
            }
            // Rebuilds the exact matched tag, such as "$showitem:ender:abc$", to use as the
            // literal text to replace.
            uuidKey += uuid + "$";

            if (type != null) {
                Data data = plugin.getShownInv(uuid);
                String playerName = "Unknown";
                if (data != null) {
                    playerName = data.getPlayerName();
                }
                // Inventory tags become the legacy-formatted chat translation, without click or
                // hover, since plain text cannot carry them.
                replacements.put(uuidKey, ShowItemPlugin.LEGACY_SERIALIZER.serialize(plugin.getTranslation(p, type.getKey() + ".chat", "player", playerName, "id", uuid)));
            } else {
                try {
                    int cacheId = Integer.parseInt(uuid);

                    ItemConverterImplementation.ComponentImplementation component = plugin.getCachedItem(cacheId);
                    if (component == null) {
                        component = fallbackComponent;
                    }
                    if (component != null) {
                        // Item tags become the component's plain string form for this player,
                        // falling back to the unknown-item placeholder.
                        replacements.put(uuidKey, component.toString(p));
                    }
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("\"" + uuid + "\" in \"" + s + "\" is not a valid cache id?");
                }
            }
        }

        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            s = s.replace(replacement.getKey(), replacement.getValue());
        }
        return s;
    }

    /**
     * Returns null instead of throwing when the JSON cannot be parsed by the Bungee serializer.
     */
    protected BaseComponent[] parseJson(String json) {
        try {
            return ComponentSerializer.parse(json);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Bungee serialization is tried first. If it throws IllegalArgumentException, the components
     * are converted to Adventure and serialized with its default Gson serializer. If both fail,
     * null is returned.
     */
    protected String toJson(BaseComponent[] components) {
        try {
            return ComponentSerializer.toString(components);
        } catch (IllegalArgumentException e) {
            try {
                return GsonComponentSerializer.gson().serialize(BungeeComponentSerializer.get().deserialize(components));
            } catch (Exception e1) {
                // Both errors are logged only on the first double failure for this instance.
                if (!parseExceptionPrinted) {
                    plugin.getLogger().log(Level.WARNING, "Unable to create json string from components! (" +
                            "These errors will only print once!)");
                    plugin.getLogger().log(Level.WARNING, "Bungee-chat error:", e);
                    plugin.getLogger().log(Level.WARNING, "Adventure error:", e1);
                    parseExceptionPrinted = true;
                }
                return null;
            }
        }
    }

    /**
     * Uses the serializer chosen in the constructor, so the legacy hover format applies on old
     * servers.
     */
    private String toJson(Component component) {
        return componentSerializer.serialize(component);
    }
}
