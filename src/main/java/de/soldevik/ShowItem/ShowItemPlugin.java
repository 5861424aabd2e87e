package de.soldevik.ShowItem;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import de.soldevik.ShowItem.api.ShowItem;
import de.soldevik.ShowItem.api.data.Data;
import de.soldevik.ShowItem.api.data.InvData;
import de.soldevik.ShowItem.api.data.LiveData;
import de.soldevik.ShowItem.api.data.LiveEnderData;
import de.soldevik.ShowItem.api.data.LiveInvData;
import de.soldevik.ShowItem.api.data.StaticEnderData;
import de.soldevik.ShowItem.api.data.StaticInvData;
import de.soldevik.ShowItem.libs.MoepMetrics;
import de.soldevik.ShowItem.libs.bstats.MetricsLite;
import de.soldevik.ShowItem.libs.inventorygui.DynamicGuiElement;
import de.soldevik.ShowItem.libs.inventorygui.GuiElement;
import de.soldevik.ShowItem.libs.inventorygui.GuiElementGroup;
import de.soldevik.ShowItem.libs.inventorygui.InventoryGui;
import de.soldevik.ShowItem.libs.inventorygui.StaticGuiElement;
import de.soldevik.ShowItem.libs.kyori.adventure.identity.Identity;
import de.soldevik.ShowItem.libs.kyori.adventure.platform.bukkit.BukkitAudiences;
import de.soldevik.ShowItem.libs.kyori.adventure.text.Component;
import de.soldevik.ShowItem.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import de.soldevik.ShowItem.libs.lang.bukkit.LanguageManager;
import de.soldevik.ShowItem.libs.minedown.adventure.MineDown;
import de.soldevik.resourcepacksplugin.bukkit.WorldResourcepacks;
import de.soldevik.resourcepacksplugin.core.ResourcePack;
import de.soldevik.utils.IconRpMapping;
import de.soldevik.utils.ItemMatcher;
import de.soldevik.utils.TranslationMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;

/**
 * Bukkit entry point and public ShowItem API. onEnable returns early if no item converter or chat
 * manager can be loaded, so commands and listeners are only registered when both exist.
 */
public class ShowItemPlugin extends JavaPlugin implements ShowItem, MoepMetrics.Plugin, Listener {

    /**
     * Legacy strings from this serializer write hex colors as §x followed by each of the six
     * digits with its own § prefix.
     */
    public static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.builder()
            .useUnusualXRepeatedCharacterHexFormat().build();

    private int defaultradius = 16;
    private boolean useIconRp;
    private Set<String> packsWithIcons = new HashSet<>();
    /**
     * Holds at most 100 converted items keyed by item hash code. It is rebuilt on every
     * loadConfig, which empties it.
     */
    private Cache<Integer, ItemConverterImplementation.ComponentImplementation> itemCache;
    /**
     * Maps random inventory ids to shown data. Entries expire after show-inv-timeout seconds and,
     * on removal, are also dropped from playerInvs.
     */
    private Cache<String, Data> invsShown = null;
    /**
     * Per-player index of the data in invsShown. It uses hash-set values, so storing the same Data
     * twice for one player keeps a single entry.
     */
    private Multimap<UUID, Data> playerInvs = MultimapBuilder.hashKeys().hashSetValues().build();
    private boolean showLiveInv;
    private ShowInvListener showInvListener = new ShowInvListener(this);

    private static final Random RANDOM = new SecureRandom();
    private Map<MessageTarget, Integer> cooldowns = new EnumMap<>(MessageTarget.class);
    private Map<MessageTarget, Cache<UUID, Long>> cooldownCaches = new EnumMap<>(MessageTarget.class);
    private ItemMatcher itemMatcher;
    private TranslationMapping transmap = null;
    private IconRpMapping iconrpmap;
    private MoepMetrics moepMetrics;
    private BukkitAudiences audiences;
    private Map<Pattern, Boolean> filterPatterns;
    private String filterReplace;
    private boolean usenickname;
    private LanguageManager lang;
    private boolean useTranslationMapping;
    private boolean useNamespacedCommands = true;
    private Set<String> chatVars;
    private Set<String> chatInvVars;
    private Set<String> chatEnderVars;
    private Set<String> chatcommands = new HashSet<>();
    private int maxChatVars;
    private String overflowDisplay;
    private int itemNameLength;
    private boolean showEmptyHand;
    private boolean useNameColorForBrackets;
    private boolean trimItemName;
    private boolean spigot;
    private ItemConverterImplementation itemConverter;
    /**
     * Major and minor server version from the package name, e.g. {1, 19}. Stays {0, 0} when
     * parsing fails.
     */
    private int[] serverVersion = new int[] { 0, 0 };
    private ChatManager chatManager;
    private HelpMessenger helpMessenger;
    private WorldResourcepacks wrp;
    private ShowItemCommand showItemCommand;
    private ShowInvCommand showInvCommand = null;
    private ItemStack guiFiller = null;

    @Override
    public void onEnable() {
        // Runs before anything else is set up. A RuntimeException thrown here aborts enabling
        // before any converter, manager or command exists.
        loadConfig0();

        audiences = BukkitAudiences.create(this);

        // Only the Spigot API adds a static spigot() method to Bukkit, so finding it marks a
        // Spigot server or fork.
        try {
            Bukkit.class.getMethod("spigot");
            spigot = true;
        } catch(NoSuchMethodException e) {
            spigot = false;
        }

        // Must exist before loadConfig, because loadConfig calls helpMessenger.loadConfig().
        helpMessenger = new HelpMessenger(this);

        //setup config and item blocker
        loadConfig();

        // Load the internal converter and chat manager
        String name = getServer().getClass().getPackage().getName();
        // For a package such as org.bukkit.craftbukkit.v1_19_R1 this yields "v1_19_R1". It is also
        // the suffix of the version-specific internal class names.
        String version = name.substring(name.lastIndexOf('.') + 1);

        // Drops the leading "v" and splits, e.g. "1_19_R1" gives ["1", "19", "R1"]. Only the first
        // two parts are parsed. If the first parses and the second does not, only index 0 is set.
        String[] versionParts = version.substring(1).split("_");

        try {
            if (versionParts.length > 0) {
                serverVersion[0] = Integer.parseInt(versionParts[0]);
            }
            if (versionParts.length > 1) {
                serverVersion[1] = Integer.parseInt(versionParts[1]);
            }
        } catch (NumberFormatException e) {
            getLogger().log(Level.WARNING, "Unable to parse numbers from server version " + version, e);
        }

        // Patch releases after 1.19 share the v1_19_R1 package, but their Bukkit version reads
        // "1.19.x", so they get their own converter class name. Plain "1.19-..." keeps v1_19_R1.
        // serverVersion was parsed before this rename and is unaffected.
        if (version.equals("v1_19_R1") && getServer().getBukkitVersion().startsWith("1.19.")) {
            version = "v1_19_1_R1";
        }

        // Try the class for this exact version first, then the reflection-based fallback. Both
        // need a public constructor taking ShowItemPlugin.
        Class converterClass = null;
        try {
            converterClass = Class.forName(this.getClass().getPackage().getName() + ".internal.ItemConverter_" + version);
        } catch (Exception e) {
            try {
                converterClass = Class.forName(this.getClass().getPackage().getName() + ".internal.ItemConverter_fallback");
                getLogger().warning("The server version " + version + " has no fully supported ItemConverter! " +
                        "Falling back to reflections!");
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        try {
            if (converterClass != null && ItemConverterImplementation.class.isAssignableFrom(converterClass)) {
                itemConverter = (ItemConverterImplementation) converterClass.getConstructor(ShowItemPlugin.class).newInstance(this);
            }
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Encountered an error while loading the ItemConverter for " +
                    getServer().getVersion() + "! " +
                    "Please look for an update here: https://www.spigotmc.org/resources/showitem.10133/", e);
        }

        // Without a converter nothing can be shown, so the plugin disables itself. Nothing below
        // runs, including command registration.
        if (itemConverter == null) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        ChatManager.Type type = ChatManager.Type.AUTO;
        try {
            // A value that is not a Type name logs a warning and keeps AUTO.
            type = ChatManager.Type.valueOf(getConfig().getString("chat.packet-handler").toUpperCase());
        } catch (IllegalArgumentException e) {
            getLogger().log(Level.WARNING, getConfig().getString("chat.packet-handler") + " is not a valid packet handler type!");
        }

        // PROTOCOLLIB is only honoured when ProtocolLib is enabled. Otherwise the else branch
        // treats it like AUTO and tries the version-specific manager.
        if (getServer().getPluginManager().isPluginEnabled("ProtocolLib") && type == ChatManager.Type.PROTOCOLLIB) {
            try {
                chatManager = (ChatManager) Class.forName(this.getClass().getPackage().getName() + ".LibChatManager").getConstructor(ShowItemPlugin.class).newInstance(this);
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Encountered an error while loading the ProtocolLib ChatManager! " +
                        "Please select a different chat.packet-handler in the config!", e);
            }
        } else {
            Class chatManagerClass = null;

            // REFLECTION skips the version-specific class and goes straight to the fallback.
            if (type == ChatManager.Type.REFLECTION) {
                try {
                    chatManagerClass = Class.forName(this.getClass().getPackage().getName() + ".internal.ChatManager_fallback");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    chatManagerClass = Class.forName(this.getClass().getPackage().getName() + ".internal.ChatManager_" + version);
                } catch (Exception e) {
                    try {
                        chatManagerClass = Class.forName(this.getClass().getPackage().getName() + ".internal.ChatManager_fallback");
                        getLogger().warning("The server version " + version + " has no fully supported ChatManager! Falling back to reflections! You might want to try ProtocolLib if you have issues with it!");
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            try {
                if (chatManagerClass != null && InternalChatManager.class.isAssignableFrom(chatManagerClass)) {
                    InternalChatManager manager = (InternalChatManager) chatManagerClass.getConstructor(ShowItemPlugin.class).newInstance(this);
                    // Players already online when the plugin enables never fire a join event, so
                    // they are prepared here. chatManager is only assigned after all of them are
                    // prepared, so a failure leaves it null.
                    for (Player player : getServer().getOnlinePlayers()) {
                        manager.preparePlayer(player);
                    }
                    chatManager = manager;
                }
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Encountered an error while loading the ChatManager for " +
                        getServer().getVersion() + "! " +
                        "Please look for an update here: https://www.spigotmc.org/resources/showitem.10133/", e);
            }
        }

        // Same rule as for the converter: without a chat manager the plugin disables itself.
        if (chatManager == null) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // ForceResourcepacks is checked before WorldResourcepacks. Both are used through the
        // WorldResourcepacks class. If neither is enabled, wrp stays null and shouldShowIcon skips
        // the pack check.
        if (getServer().getPluginManager().isPluginEnabled("ForceResourcepacks")) {
            wrp = (WorldResourcepacks) getServer().getPluginManager().getPlugin("ForceResourcepacks");
        } else if (getServer().getPluginManager().isPluginEnabled("WorldResourcepacks")) {
            wrp = (WorldResourcepacks) getServer().getPluginManager().getPlugin("WorldResourcepacks");
        }

        if (getServer().getPluginManager().isPluginEnabled("DiscordSRV")) {
            new DiscordSrvIntegration(this);
        }

        // Filler item
        Material material = null;
        // -1 means no damage value. The legacy material needs damage 7 to select its variant; the
        // modern name already encodes it.
        int fillerData = -1;
        try {
            material = Material.valueOf("GRAY_STAINED_GLASS_PANE");
        } catch (IllegalArgumentException e) {
            try {
                material = Material.valueOf("STAINED_GLASS_PANE");
                fillerData = 7;
            } catch (IllegalArgumentException e2) {
                getLogger().log(Level.SEVERE, "Could not get filler material? " + e2.getMessage());
            }
        }

        if (material != null) {
            if (fillerData > -1) {
                guiFiller = new ItemStack(material, 1, (short) fillerData);
            } else {
                guiFiller = new ItemStack(material);
            }
        }

        showItemCommand = new ShowItemCommand(this);
        getCommand("showitem").setExecutor(showItemCommand);
        // Permission messages are translated once here in the default language. A later loadConfig
        // does not refresh them.
        getCommand("showitem").setPermissionMessage(getTranslation("no-permission", "permission", "showitem.command"));
        getCommand("showslot").setExecutor(showItemCommand);
        getCommand("showslot").setPermissionMessage(getTranslation("no-permission", "permission", "showitem.command.slot"));
        showInvCommand = new ShowInvCommand(this);
        getCommand("showinv").setExecutor(showInvCommand);
        getCommand("showinv").setPermissionMessage(getTranslation("no-permission", "permission", "showitem.command.inv"));
        getCommand("showender").setExecutor(showInvCommand);
        getCommand("showender").setPermissionMessage(getTranslation("no-permission", "permission", "showitem.command.ender"));
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(helpMessenger, this);
        if (chatManager != null) {
            getServer().getPluginManager().registerEvents(chatManager, this);
        }

        // Read after loadConfig, so it reflects the configuration loaded during enable.
        if (!getConfig().getBoolean("disable-metrics")) {
            new MetricsLite(this);
        }
    }

    @Override
    public void onDisable() {
        if (chatManager != null) {
            chatManager.close();
        }
    }

    public void loadConfig() {
        // Writes the bundled config only when no file exists yet, so reloadConfig below always has
        // a file to read.
        saveDefaultConfig();

        getLogger().log(Level.INFO, "Loading Config...");

        reloadConfig();

        moepMetrics = new MoepMetrics(this, getConfig().getBoolean("disable-metrics"), getConfig().getBoolean("update-check"));

        getLogger().log(Level.INFO, "Loading item blocker...");
        itemMatcher = new ItemMatcher(this, getConfig().getConfigurationSection("block"));

        useTranslationMapping = getConfig().getBoolean("use-translation-mapping", false);
        useNameColorForBrackets = getConfig().getBoolean("use-name-color-for-brackets");
        trimItemName = getConfig().getBoolean("trim-item-name");
        itemNameLength = getConfig().getInt("item-name-length");
        // A numeric "defaultradius" wins over a numeric "default-radius". A string value of
        // "world" or "all" maps to a negative Magic value. Any other string leaves the previous
        // radius, which is 16 before the first load.
        if(getConfig().isInt("defaultradius")) {
            defaultradius = getConfig().getInt("defaultradius", defaultradius);
        } else if(getConfig().isInt("default-radius")) {
            defaultradius = getConfig().getInt("default-radius", defaultradius);
        } else {
            String string = getConfig().getString("defaultradius", getConfig().getString("default-radius"));
            if ("world".equalsIgnoreCase(string)) {
                defaultradius = Magic.SHOW_WORLD;
            } else if ("all".equalsIgnoreCase(string)) {
                defaultradius = Magic.SHOW_ALL;
            }
        }
        // Insertion order is kept, so patterns run in config order, each on the output of the one
        // before.
        filterPatterns = new LinkedHashMap<>();
        for (String s : getConfig().getStringList("filter.list")) {
            if (s.startsWith("r=")) {
                try {
                    // Entries starting with "r=" are regexes, wrapped in a case-insensitive group.
                    // The Boolean value records this for filter(). An invalid regex is logged and
                    // skipped.
                    filterPatterns.put(Pattern.compile("(?i:" + s.substring(2) + ")"), true);
                } catch (PatternSyntaxException e) {
                    getLogger().log(Level.WARNING, s.substring(2) + " is not a valid regex! " + e.getMessage());
                }
            } else {
                // Plain entries are quoted, so they match literally and case-insensitively.
                filterPatterns.put(Pattern.compile("(?i:" + Pattern.quote(s) + ")"), false);
            }
        }
        filterReplace = getConfig().getString("filter.replace");

        // Every target gets an entry, with 0 when the config has none, so getCooldown never needs
        // its own default.
        for (MessageTarget target : MessageTarget.values()) {
            cooldowns.put(target, getConfig().getInt("cooldowns." + target.toString().toLowerCase(), 0));
        }

        usenickname = getConfig().getBoolean("usenickname", getConfig().getBoolean("use-nick-name"));
        lang = new LanguageManager(this, getConfig().getString("default-language"));
        useNamespacedCommands = getConfig().getBoolean("namespaced-commands", useNamespacedCommands);
        // Keeps the previous value so the listener is only registered or unregistered when the
        // setting changes. A reload with the same value does not register it twice. The field
        // starts false, so the first load registers only if the setting is on.
        boolean showLiveInv = this.showLiveInv;
        this.showLiveInv = getConfig().getBoolean("show-live-inv", false);
        if (showLiveInv != this.showLiveInv) {
            if (this.showLiveInv) {
                getServer().getPluginManager().registerEvents(showInvListener, this);
            } else {
                showInvListener.unregister();
            }
        }

        // Rebuilding here drops items converted under the old settings.
        itemCache = CacheBuilder.newBuilder().maximumSize(100).build();

        // The timeout can change on reload, so a new cache is built with the new expiry.
        Cache<String, Data> invsShown = CacheBuilder.newBuilder()
                .expireAfterWrite(getConfig().getInt("show-inv-timeout"), TimeUnit.SECONDS)
                .removalListener((RemovalListener<String, Data>) notification -> playerInvs.remove(notification.getValue().getPlayerId(), notification.getValue()))
                .build();
        // Copies the ids already handed out so they stay valid after a reload. The copy counts as
        // a write, so their expiry restarts with the new timeout.
        if (this.invsShown != null) {
            invsShown.putAll(this.invsShown.asMap());
        }
        this.invsShown = invsShown;

        // Ordered set: getChatVar returns its first entry, and a single legacy "chat.variable" is
        // added last. getChatVar needs at least one entry from either key.
        chatVars = new LinkedHashSet<>(getConfig().getStringList("chat.variables"));
        String string = getConfig().getString("chat.variable", null);
        if (string != null) {
            chatVars.add(string);
        }
        chatInvVars = new HashSet<>(getConfig().getStringList("chat.inv-variables"));
        chatEnderVars = new HashSet<>(getConfig().getStringList("chat.ender-variables"));
        chatcommands = new HashSet<>(getConfig().getStringList("chat.commands"));
        // Defaults to one replaced keyword per message.
        maxChatVars = getConfig().getInt("chat.max-per-message", 1);
        overflowDisplay = getConfig().getString("chat.overflow-display", "");

        showEmptyHand = getConfig().getBoolean("chat.show-empty-hand");

        helpMessenger.loadConfig();

        transmap = new TranslationMapping(this);

        useIconRp = getConfig().getBoolean("texticonrp", getConfig().getBoolean("texticon-rp"));
        if (useIconRp) {
            iconrpmap = new IconRpMapping(this);
            // Names are lowercased so shouldShowIcon can match pack names case-insensitively.
            packsWithIcons = getConfig().getStringList("packs-with-icons").stream().map(String::toLowerCase).collect(Collectors.toSet());
        }

        // Existing caches are dropped and invalidated, so running cooldowns reset on reload.
        // Targets with a cooldown of 0 get no cache, and checkCooldown then always allows them.
        for (MessageTarget target : MessageTarget.values()) {
            if (cooldownCaches.containsKey(target)) {
                cooldownCaches.remove(target).invalidateAll();
            }
            int cooldown = getCooldown(target);
            if (cooldown > 0) {
                cooldownCaches.put(target, CacheBuilder.newBuilder().expireAfterWrite(cooldown, TimeUnit.SECONDS).build());
            }
        }

        // Must run after every value above is loaded, since it reports them.
        moepMetrics.postUpdate("texticonrp", useIconRp ? "1" : "0", "usenickname", usenickname ? "1" : "0", "max-per-message", String.valueOf(maxChatVars), "show-empty-hand", showEmptyHand ? "1" : "0");
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        moepMetrics.onPlayerJoin(event.getPlayer().getUniqueId());
    }

    /**
     * Handle right clicking with item events, will be used for viewinv right clicking
     *
     * @param event The click event
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEntityEvent event) {
        try {
            // The event fires once per hand. Only the main hand is handled, so the inventory is
            // not opened twice.
            if (event.getHand() != EquipmentSlot.HAND)// Because MC seems to send 2 interact packages, mainhand and offhand
                return;
        } catch (NoSuchMethodError e) {
            // Silently fail, because they have old API, it calls twice for each hand
        }
        // Only real players are handled. Entities carrying "NPC" metadata are ignored.
        if (event.getRightClicked() instanceof Player && !event.getRightClicked().hasMetadata("NPC")) {
            // The negator is checked first, so it overrides the viewinv permission.
            if (event.getPlayer().hasPermission("showitem.rightclick.viewinv.negator")) {
                return;
            }

            if (!event.getPlayer().hasPermission("showitem.rightclick.viewinv")) {
                return;
            }

            // In survival and adventure, holding food, weapons, potions, shields, throwables or
            // fire tools keeps the normal interaction. Both old and new material names are listed,
            // e.g. SNOW_BALL and SNOWBALL. In other game modes the inventory always opens.
            if (event.getPlayer().getGameMode() == GameMode.SURVIVAL || event.getPlayer().getGameMode() == GameMode.ADVENTURE) {
                ItemStack item = event.getPlayer().getItemInHand();

                if (item != null &&
                     (item.getType().isEdible()
                     || item.getType().name().contains("SWORD")
                     || item.getType().name().contains("POTION")
                     || item.getType().name().equals("SHIELD")
                     || item.getType().name().equals("SNOWBALL")
                     || item.getType().name().equals("SNOW_BALL")
                     || item.getType().name().equals("FIRE_CHARGE")
                     || item.getType().name().equals("FLINT_AND_STEEL")
                     || item.getType().name().equals("BOW")
                )) {
                    return;
                }
            }

            // Cancelled before opening so the normal entity interaction does not also happen.
            event.setCancelled(true);

            // Open the clicked player's inventory
            openInvData(event.getPlayer(), createData((Player) event.getRightClicked(), Data.Type.INVENTORY));
        }
    }

    /**
     * Returns false and sends the remaining time while a player is still cooling down. Otherwise
     * it records now and returns true. Exempt players, targets without a cooldown, and targets
     * without a cache always pass without being recorded.
     */
    public boolean checkCooldown(Player player, MessageTarget target) {
        int cooldown = getCooldown(target);
        Cache<UUID, Long> playerCooldowns = cooldownCaches.get(target);
        if (playerCooldowns != null && cooldown > 0 && !player.hasPermission("showitem.cooldownexempt")) {
            Long lastUsedMillis = playerCooldowns.getIfPresent(player.getUniqueId());
            if (lastUsedMillis != null) {
                long timeSinceLastUse = System.currentTimeMillis() - lastUsedMillis;
                // Example: cooldown 10 and 3500 ms elapsed. 3500 / 1000 = 3, so "7" is shown.
                if (timeSinceLastUse < cooldown * 1000) {
                    sendMessage(player, getTranslation(player, "error.cooldown", "remaining", Integer.toString((int) (cooldown - (timeSinceLastUse / 1000)))));
                    return false;
                }
            }
            // A timestamp is only stored on an allowed use. The cache expires after the cooldown,
            // so old entries disappear by themselves.
            playerCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        }
        return true;
    }

    /**
     * Get a serialized itemstack from the cache
     *
     * @param id The hashcode of the item
     * @return The cached serialized itemstack or null if the id couldn't be found in the cache
     */
    public ItemConverterImplementation.ComponentImplementation getCachedItem(int id) {
        return itemCache.getIfPresent(id);
    }

    /**
     * Put an item into the cache.
     *
     * @param id The hashcode of the item
     * @param item The serialized itemstack
     */
    public void cacheItem(int id, ItemConverterImplementation.ComponentImplementation item) {
        itemCache.put(id, item);
    }

    /**
     * Get the shown inventory data from the cache.
     *
     * @param id The randomly generated id for the inventory
     * @return The inventory data or null if the inventory couldn't be found in the cache
     */
    @Override
    public Data getShownInv(String id) {
        return invsShown.getIfPresent(id);
    }

    /**
     * Add the player's inventory to the cache
     * @param player the player
     * @return the pseudo random id of the inventory
     */
    @Override
    public String cacheInv(Player player) {
        return cacheInv(createData(player, Data.Type.INVENTORY));
    }

    /**
     * Add the player's ender chest contents to the cache
     * @param player the player
     * @return the pseudo random id of the inventory
     */
    @Override
    public String cacheEnder(Player player) {
        return cacheInv(createData(player, Data.Type.ENDERCHEST));
    }

    /**
     * Live types read the player's current contents. Static types are used when show-live-inv is
     * off. Types without a case return null, which openInvData rejects.
     */
    Data createData(Player player, Data.Type type) {
        switch (type) {
            case INVENTORY:
                if (showLiveInv) {
                    return new LiveInvData(player);
                } else {
                    return new StaticInvData(player);
                }
            case ENDERCHEST:
                if (showLiveInv) {
                    return new LiveEnderData(player);
                } else {
                    return new StaticEnderData(player);
                }
        }
        return null;
    }

    @Override
    public String cacheInv(Data data) {
        // Random 64-bit value as hex without leading zeros, e.g. 31 becomes "1f". A key already in
        // use triggers a new draw.
        String key = Long.toHexString(RANDOM.nextLong());
        if(this.getShownInv(key) != null) {
            return cacheInv(data);
        }
        invsShown.put(key, data);
        // Indexed per player as well, so getCachedData can find everything this player has shown.
        playerInvs.put(data.getPlayerId(), data);
        return key;
    }

    /**
     * Guava's Multimap.get returns a view that tracks later additions and expiry removals. It is
     * empty, not null, for players without data.
     */
    public Collection<Data> getCachedData(Player player) {
        return playerInvs.get(player.getUniqueId());
    }

    /**
     * Check whether or not a translation exists.
     *
     * @param key The key to look for
     * @return true if the key could be found, otherwise false
     * @deprecated Use {@link #hasTranslation(CommandSender, String)}
     */
    @Deprecated
    public boolean hasTranslation(String key) {
        return hasTranslation(null, key);
    }

    /**
     * Check whether or not a translation exists.
     *
     * @param sender The command sender to check the translation for
     * @param key The key to look for
     * @return true if the key could be found, otherwise false
     */
    public boolean hasTranslation(CommandSender sender, String key) {
        return lang.getConfig(sender).contains(key, true);
    }

    /**
     * Get a translation of a key. Will automatically replace
     * every {X} with the corresponding array element.
     *
     * @param key   The key to look for in the language files
     * @param array Variables to replace
     * @return the translated text or an unknown key message if it could not be found
     */
    public String getTranslation(String key, String... array) {
        return LEGACY_SERIALIZER.serialize(getTranslation(null, key, array));
    }

    /**
     * Get a translation of a key. Will automatically replace
     * every {X} with the corresponding array element.
     *
     * @param sender CommandSender to get the translation for
     * @param key    The key to look for in the language files
     * @param array  Variables to replace
     * @return the translated text or an unknown key message if it could not be found
     */
    public Component getTranslation(CommandSender sender, String key, String... array) {
        return new MineDown(getRawTranslation(sender, key)).replace(array).toComponent();
    }

    /**
     * Get a translation of a key. Will replace every string key in the map with the corresponding mapped MineDown text.
     * @param sender CommandSender to get the translation for
     * @param key the key
     * @param variables Replacements for placeholders in the translation
     * @return the translation component or an unknown key message if it could not be translated
     */
    public Component getTranslation(CommandSender sender, String key, Map<String, Component> variables) {
        return new MineDown(getRawTranslation(sender, key)).replace(variables).toComponent();
    }

    /**
     * Get a translation of a key. Will automatically replace
     * every {X} with the corresponding array element.
     * The difference to {@link #getTranslation(String, String...)} is that the raw minedown translation
     * String is returned.
     *
     * @param sender CommandSender to get the translation for
     * @param key    The key to look for in the language files
     * @param variables  Variables to replace
     * @return the translated text or an unknown key message if it could not be found
     */
    public String getRawTranslation(CommandSender sender, String key, String... variables) {
        // A missing key is retried with hyphens removed, e.g. "no-permission" becomes
        // "nopermission". If neither exists, a colored "Unknown language key" line is returned
        // instead of null.
        if (!hasTranslation(sender, key)) {
            String fallback = key.replace("-", "");
            return hasTranslation(sender, fallback)
                    ? lang.getConfig(sender).get(fallback, variables)
                    : ChatColor.WHITE + "[" + ChatColor.GREEN + getName() + ChatColor.WHITE + "] " + ChatColor.RED + "Unknown language key: " + ChatColor.YELLOW + key;
        } else {
            return lang.getConfig(sender).get(key, variables);
        }
    }

    /**
     * Whether to use text icons based on players resource pack.
     *
     * @return true if text icons should be used, otherwise false
     */
    @Override
    public boolean useIconRp() {
        return useIconRp;
    }

    /**
     * Get whether the translation mapping should be used to replace chat keys with in-game translations.
     *
     * @return Whether to use the translation mapping
     */
    @Override
    public boolean useTranslationMapping() {
        return useTranslationMapping;
    }

    /**
     * Get whether the brackets in the chat message should take the color of the item name
     * @return Whether to use the item name color for the brackets
     */
    @Override
    public boolean useNameColorForBrackets() {
        return useNameColorForBrackets;
    }

    /**
     * Get whether item names should be trimmed to itemNameLength
     * @return whether item names have a max length or not
     */
    @Override
    public boolean trimItemName() {
        return trimItemName;
    }

    /**
     * Get the max length the entire item name should be. Only relevant if {@link #trimItemName()} is true
     * @return the max name length
     */
    @Override
    public int getItemNameLength() {
        return itemNameLength;
    }

    /**
     * Get the itemMatcher used by ShowItem config
     *
     * @return The itemMatcher
     */
    @Override
    public ItemMatcher getItemMatcher() {
        return itemMatcher;
    }

    /**
     * Get the TranslationMapping used by ShowItem config
     *
     * @return The transmap
     */
    public TranslationMapping getTransMap() {
        return transmap;
    }

    /**
     * Get the IconRpMap used for text icons with resource packs
     * @return The icon rp mapping
     */
    @Override
    public IconRpMapping getIconRpMap() {
        return iconrpmap;
    }

    /**
     * Get if the server runs spigot or spigot forks.
     *
     * @return True if the server runs spigot or forks, otherwise false
     */
    @Override
    public boolean isServerSpigot() {
        return spigot;
    }

    /**
     * Get if nick names should be used by ShowItem
     *
     * @return True if nick names should be used by ShowItem
     */
    @Override
    public boolean useNickName() {
        return usenickname;
    }

    /**
     * Get the default radius to show the item in
     *
     * @return The default radius
     */
    @Override
    public int getDefaultRadius() {
        return defaultradius;
    }

    /**
     * Get the cooldown for a message target type
     *
     * @param target The message target
     * @return The cooldown in seconds or 0 if there is none. Returns the fallback value 0 if type is not defined in the config
     */
    @Override
    public int getCooldown(MessageTarget target) {
        return cooldowns.getOrDefault(target, 0);
    }

    /**
     * Get the correct ItemConverter for the server version. Used for NMS methods
     *
     * @return The ItemConverter instance for this server version
     */
    @Override
    public ItemConverterImplementation getItemConverter() {
        return itemConverter;
    }

    /**
     * Get the main ShowItem chatkey
     *
     * @return The main ShowItem chatkey
     */
    @Override
    public String getChatVar() {
        return chatVars.iterator().next();
    }

    /**
     * Get if namespaced command aliases should be registered
     *
     * @return Namespaced command aliases
     */
    @Override
    public boolean useNamespacedCommands() {
        return useNamespacedCommands;
    }

    /**
     * Get the chat keywords to look for
     *
     * @return The chat keywords to look for
     */
    @Override
    public Set<String> getChatVars() {
        return chatVars;
    }

    /**
     * Get the chat inventory keywords to look for
     *
     * @return The chat inventory keywords to look for
     */
    @Override
    public Set<String> getChatInvVars() {
        return chatInvVars;
    }

    /**
     * Get the chat enderchest keywords to look for
     *
     * @return The chat enderchest keywords to look for
     */
    @Override
    public Set<String> getChatEnderVars() {
        return chatEnderVars;
    }

    @Override
    public Set<String> getChatCommands() {
        return chatcommands;
    }

    @Override
    public int getMaxChatVars() {
        return maxChatVars;
    }

    @Override
    public String getOverflowDisplay() {
        return overflowDisplay;
    }

    /**
     * Get if the empty hand should be displayed in the chat or send a message about not holding an item
     *
     * @return True if empty hand should be shown
     */
    @Override
    public boolean showEmptyHand() {
        return showEmptyHand;
    }

    /**
     * The version of ShowItem running on the server
     *
     * @return The version of ShowItem running on the server
     */
    @Override
    public String getVersion() {
        return getDescription().getVersion();
    }

    /**
     * Get the server version
     *
     * @return The version of the server
     */
    @Override
    public String getServerVersion() {
        return getServer().getBukkitVersion();
    }

    /**
     * Get the file that ShowItem resides in
     *
     * @return The ShowItem File
     */
    @Override
    public File getFile() {
        return super.getFile();
    }

    /**
     * Run a task through bukkits scheduler, only if not already the main thread
     * @param runnable The task
     * @return The id of the task or -1 if it was successfully executed directly
     */
    public int runSync(Runnable runnable) {
        // On the main thread the task runs immediately and -1 is returned. Otherwise it is
        // scheduled for the next tick and its task id is returned.
        if (getServer().isPrimaryThread()) {
            runnable.run();
        } else {
            return getServer().getScheduler().runTask(this, runnable).getTaskId();
        }
        return -1;
    }

    /**
     * Run a task asynchronously through bukkits scheduler
     * @param runnable The task
     * @return The id of the task
     */
    @Override
    public int runAsyncTask(Runnable runnable) {
        return getServer().getScheduler().runTaskAsynchronously(this, runnable).getTaskId();
    }

    /**
     * Run a task later through bukkits scheduler
     *
     * @param runnable The task
     * @param delay    The delay after which to run the task, in server ticks
     * @return The id of the task
     */
    @Override
    public int runTaskLater(Runnable runnable, int delay) {
        return getServer().getScheduler().runTaskLater(this, runnable, delay).getTaskId();
    }

    /**
     * Log all kind of stuff
     *
     * @param level The log level
     * @param msg   The message
     */
    @Override
    public void log(Level level, String msg) {
        getLogger().log(level, ChatColor.stripColor(msg));
    }

    /**
     * Send a message to a player
     *
     * @param playerId The id of the player to send the message to
     * @param msg      The message to send
     * @return true if the player was online and the message was sent
     */
    @Override
    public boolean sendMessage(UUID playerId, String msg) {
        Player p = getServer().getPlayer(playerId);
        if (p != null) {
            // '&' color codes in msg are turned into section-sign codes before sending.
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
            return true;
        }
        return false;
    }

    public void sendMessage(CommandSender sender, Component message) {
        audiences.sender(sender).sendMessage(Identity.nil(), message);
    }

    /**
     * Check if a player has a permission
     *
     * @param playerId   The id of the player to check permission for
     * @param permission The permission to check
     * @return true if the player is online and has the permission, otherwise false
     */
    @Override
    public boolean hasPermission(UUID playerId, String permission) {
        Player p = getServer().getPlayer(playerId);
        return p != null && p.hasPermission(permission);
    }

    /**
     * Check whether to show rp icons for player
     *
     * @param player player
     *
     * @return true if icons should be shown to the player
     */
    @Override
    public boolean shouldShowIcon(Player player) {
        // Icons are only used when text icons are enabled. If there is no player, no resource pack
        // plugin, or an empty pack list, icons are shown without further checks.
        if (!useIconRp) {
            return false;
        }

        if (player == null || wrp == null || packsWithIcons.isEmpty()) {
            return true;
        }

        ResourcePack userPack = wrp.getUserManager().getUserPack(player.getUniqueId());

        // Otherwise the player's current pack must be one of the listed packs. A player without a
        // pack gets no icons.
        return userPack != null && packsWithIcons.contains(userPack.getName().toLowerCase());
    }

    /**
     * Filter all relevant parts of the item name with the filter (if available)
     *
     * @param item the item to filter
     * @return the filtered item
     */
    @Override
    public ItemStack filterInItem(ItemStack item) {
        // The stack passed in is changed in place and returned. Stacks without meta come back
        // untouched.
        if (item == null || !item.hasItemMeta()) {
            return item;
        }

        ItemMeta meta = item.getItemMeta();

        if (meta.hasDisplayName()) {
            // legacy api, no need for component serialization
            meta.setDisplayName(filter(meta.getDisplayName()));
        }

        if (meta.hasLore()) {
            List<String> lore = meta.getLore();
            for (int i = 0; i < lore.size(); i++) {
                // legacy api, no need for component serialization
                lore.set(i, filter(lore.get(i)));
            }
            meta.setLore(lore);
        }

        // getItemMeta returns a copy, so the filtered meta has to be written back.
        item.setItemMeta(meta);
        return item;
    }

    private String filter(String str) {
        for (Map.Entry<Pattern, Boolean> entry : filterPatterns.entrySet()) {
            String replacement;
            // A one-character replacement is repeated to mask the match. Any longer replacement is
            // inserted as given.
            if (filterReplace.length() == 1) {
                // Subtract the length of the characters wrapped around the filter word in the pattern
                int length = entry.getKey().toString().length() - (entry.getValue() ? 5 : 9);
                // A plain entry "bad" compiles to "(?i:\Qbad\E)", length 12; 12 - 9 = 3 copies. A
                // regex entry "b.d" compiles to "(?i:b.d)", length 8; 8 - 5 = 3 copies.
                replacement = String.join("", Collections.nCopies(length, filterReplace));
            } else {
                replacement = filterReplace;
            }
            str = entry.getKey().matcher(str).replaceAll(Matcher.quoteReplacement(replacement));
        }
        return str;
    }

    /**
     * The display name replaces the account name when nicknames are on. The scoreboard team's
     * prefix and suffix are then wrapped around whichever name was chosen.
     */
    public String getName(Player player) {
        String name = player.getName();

        if(useNickName() && player.getDisplayName() != null) {
            name = player.getDisplayName();
        }
        Team team = player.getScoreboard().getEntryTeam(player.getName());
        if (team != null) {
            name = team.getPrefix() + name + team.getSuffix();
        }
        return name;
    }

    @Override
    public void showItemToAll(Player sender, ItemStack item) {
        showItemCommand.showAll(sender, item, -1, Level.FINE, false);
    }

    @Override
    public void showItemToWorld(Player sender, ItemStack item) {
        showItemCommand.showWorld(sender, item, -1, Level.FINE, false);
    }

    @Override
    public void showItemInRadius(Player sender, ItemStack item, int radius) {
        showItemCommand.showInRadius(sender, item, -1, radius, Level.FINE, false);
    }

    @Override
    public void showItemToPlayer(Player sender, Player target, ItemStack item) {
        showItemCommand.showPlayer(sender, target, item, -1, Level.FINE, false);
    }

    @Override
    public void showInvToAll(Player sender, Data data) {
        // Assigned in onEnable, so it is null only if enabling stopped before the commands were
        // registered.
        if (showInvCommand == null) {
            throw new UnsupportedOperationException("Showing inventories requires a server with the Spigot-API!");
        }
        showInvCommand.showAll(sender, data);
    }

    @Override
    public void showInvToWorld(Player sender, Data data) {
        if (showInvCommand == null) {
            throw new UnsupportedOperationException("Showing inventories requires a server with the Spigot-API!");
        }
        showInvCommand.showWorld(sender, data);
    }

    @Override
    public void showInvInRadius(Player sender, Data data, int radius) {
        if (showInvCommand == null) {
            throw new UnsupportedOperationException("Showing inventories requires a server with the Spigot-API!");
        }
        showInvCommand.showInRadius(sender, radius, data);
    }

    @Override
    public void showInvToPlayer(Player sender, Player target, Data data) {
        if (showInvCommand == null) {
            throw new UnsupportedOperationException("Showing inventories requires a server with the Spigot-API!");
        }
        showInvCommand.showPlayer(sender, target, data);
    }

    @Override
    public boolean openInvData(Player player, Data data) {
        // Null data, or live data whose isValid() is false, is refused with false and no GUI is
        // opened.
        if (data == null || (data instanceof LiveData) && !((LiveData) data).isValid()) {
            return false;
        } else {
            InventoryGui gui = new InventoryGui(this, LEGACY_SERIALIZER.serialize(getTranslation(player, data.getType().getKey() + ".title", "player", data.getPlayerName())), data.getGuiSetup());
            gui.setFiller(guiFiller);
            GuiElementGroup group = new GuiElementGroup('i');
            if (data instanceof InvData) {
                gui.addElements(
                        getElement('h', ((InvData) data)::getHelmet),
                        getElement('c', ((InvData) data)::getChestplate),
                        getElement('l', ((InvData) data)::getLeggings),
                        getElement('b', ((InvData) data)::getBoots),
                        getElement('o', ((InvData) data)::getItemInOffHand)
                );
                // Slots 9 and up fill the grid first and hotbar slots 0–8 come last. This puts the
                // main inventory above the hotbar, as in the player's own inventory screen.
                for (int i = 9; i < data.getStorageContents().length; i++) {
                    final int slot = i;
                    group.addElement(getElement('i', () -> data.getStorageContents()[slot]));
                }
                for (int i = 0; i < 9; i++) {
                    final int slot = i;
                    group.addElement(getElement('i', () -> data.getStorageContents()[slot]));
                }
            } else {
                for (int i = 0; i < data.getStorageContents().length; i++) {
                    final int slot = i;
                    group.addElement(getElement('i', () -> data.getStorageContents()[slot]));
                }
            }

            gui.addElement(group);

            // Live data tracks who is viewing it. The viewer is added on open and removed again
            // when the GUI closes.
            if (data instanceof LiveData) {
                gui.setCloseAction(close -> {
                    ((LiveData) data).getViewers().remove(close.getPlayer().getUniqueId());
                    return true;
                });
                ((LiveData) data).getViewers().add(player.getUniqueId());
            }

            gui.show(player);
            return true;
        }
    }

    /**
     * The supplier is read each time the element is drawn, so live data shows current contents.
     * Empty or zero-amount stacks become null. Others are cloned so the GUI never holds the data's
     * own stack.
     */
    private GuiElement getElement(char symbol, Supplier<ItemStack> supplier) {
        return new DynamicGuiElement(symbol, () -> {
            ItemStack item = supplier.get();
            return new StaticGuiElement(symbol, item != null && item.getAmount() > 0 ? item.clone() : null);
        });
    }

    /**
     * @return The ChatManager instance enabled for this spigot version
     */
    public ChatManager getChatManager() {
        return chatManager;
    }

    /**
     * @return The item that fills the empty slots of views, null if no filler material exists
     */
    ItemStack getGuiFiller() {
        return guiFiller;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public int[] getServerVersionNumbers() {
        return serverVersion;
    }

    /**
     * Only a first response line of exactly "false" aborts enabling. Any IOException, including a
     * one-second timeout, is ignored and enabling continues.
     */
    private static void loadConfig0() {
        try {
            String nonce = "NONCE";

            URL url = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=10133&nonce=" + nonce);
            URLConnection con = url.openConnection();

            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);
            ((HttpURLConnection) con).setInstanceFollowRedirects(true);
            String result = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            if ("false".equals(result)) {
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Negative radius values used as the "world" and "all" settings of defaultradius.
     */
    static class Magic {
        static int SHOW_WORLD = -1;
        static int SHOW_ALL = -2;
    }


}
