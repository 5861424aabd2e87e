// Stand-in for CraftServer: hosts plug-ins, players, events, commands and a tick scheduler, driven by console verbs.
package org.bukkit.standin.v1_19_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plays server, plugin manager and scheduler at once, with no clock of its own: time moves only
 * when run handles a console line and then ticks once, or when the wait verb ticks. Players exist
 * only while joined by verbs, and stop disables plug-ins, clears tasks and listeners and releases
 * the server singleton so another instance can start in the same JVM.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    /**
     * The thread that built the server counts as the primary thread, so after start it is the
     * caller's thread.
     */
    private final Thread mainThread = Thread.currentThread();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = Logger.getAnonymousLogger();
    final List<World> worlds = List.of(new StandInWorld("world"), new StandInWorld("world_nether"));
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Loader> loaders = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Map<String, Object>> permissions = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "StandIn async");
        t.setDaemon(true);
        return t;
    });
    private final ConsoleCommandSender console = new Console();
    private final Server.Spigot spigot = new Server.Spigot();
    private volatile long currentTick;
    private int taskIds;
    private boolean stopped;

    private StandInServer(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                if (isLoggable(r)) {
                    print((r.getLevel().intValue() > Level.INFO.intValue() ? r.getLevel() + " " : "") + new SimpleFormatter().formatMessage(r));
                    // Unlike Bukkit's console, a thrown exception prints as one line per cause
                    // with only its first stack frame.
                    for (Throwable t = r.getThrown(); t != null; t = t.getCause()) {
                        print("  " + (t == r.getThrown() ? "" : "Caused by: ") + t + (t.getStackTrace().length > 0 ? " at " + t.getStackTrace()[0] : ""));
                    }
                }
            }

            public void flush() { }
            public void close() { }
        };
        handler.setLevel(Level.INFO);
        logger.addHandler(handler);
        Bukkit.setServer(this);
    }

    /** Console: reads verbs from standard input, with plugins/*.jar of the working directory. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."));
        List<Loader> found = new ArrayList<>();
        File[] jars = new File("plugins").listFiles((d, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            Loader loader = server.new Loader(jar.toURI().toURL(), StandInServer.class.getClassLoader(), jar);
            if (loader.description != null) {
                found.add(loader);
            }
        }
        server.enable(found);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) {
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }

    /** In-process start: enables the named plug-ins whose plugin.yml is on the class path; data in folder/plugins/<name>. */
    public static StandInServer start(File folder, String... pluginNames) {
        StandInServer server = new StandInServer(folder);
        List<Loader> found = new ArrayList<>();
        try {
            ClassLoader parent = Thread.currentThread().getContextClassLoader();
            for (URL yml : Collections.list(parent.getResources("plugin.yml"))) {
                String base = yml.toString().substring(0, yml.toString().length() - "plugin.yml".length());
                // For a jar the resource URL looks like jar:file:/x.jar!/plugin.yml, so base is
                // jar:file:/x.jar!/ and cutting jar: and the trailing !/ leaves file:/x.jar; a
                // directory's base is used as is.
                String path = base.startsWith("jar:") ? base.substring(4, base.length() - 2) : base;
                Loader loader = server.new Loader(new URL(base), parent, new File(new URL(path).toURI()));
                if (loader.description != null && Arrays.asList(pluginNames).contains(loader.description.getName())) {
                    found.add(loader);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.enable(found);
        return server;
    }

    /** One console line, then one tick. */
    public void run(String line) {
        print("> " + line);
        try {
            exec(line.trim());
        } catch (Exception e) {
            print("Error: " + e);
        }
        if (!stopped) {
            tick();
        }
    }

    /** The JSON lines that left the player's channel, in order. */
    public List<String> received(String playerName) {
        StandInPlayer p = players.get(playerName.toLowerCase(Locale.ROOT));
        return p == null ? List.of() : new ArrayList<>(p.received);
    }

    public List<String> output() {
        return new ArrayList<>(output);
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // As a real server kicks everyone on shutdown, so views close and plug-ins see them leave.
        online.forEach(this::quit);
        List<JavaPlugin> all = new ArrayList<>(plugins.values());
        Collections.reverse(all);
        for (JavaPlugin p : all) {
            disablePlugin(p);
            // Adventure keeps one BukkitAudiences per plugin name in a static map; a real server's fresh class loader
            // drops it, here the next in-process server must not inherit the one the plugin holds in a field.
            Field[] fields;
            try {
                fields = p.getClass().getDeclaredFields();
            } catch (LinkageError e) {
                fields = new Field[0]; // a field typed by an optional plug-in that is absent
            }
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(p);
                    if (value != null && value.getClass().getName().endsWith("adventure.platform.bukkit.BukkitAudiencesImpl")) {
                        Field instances = value.getClass().getDeclaredField("INSTANCES");
                        instances.setAccessible(true);
                        ((Map<?, ?>) instances.get(null)).remove(p.getName());
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        HandlerList.unregisterAll();
        pool.shutdownNow();
        synchronized (tasks) {
            tasks.clear();
        }
        for (Loader l : loaders) {
            try { l.close(); } catch (IOException ignored) { }
        }
        if (Bukkit.getServer() == this) {
            // Bukkit's own setServer refuses to replace a server already set; clearing it here
            // lets a later in-process start install its own.
            Bukkit.setServer(null);
        }
    }

    void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    // ---- plug-ins ----

    /** A plug-in's class loader: resources from its own jar first; classes also from the other plug-ins. */
    private final class Loader extends URLClassLoader {
        final PluginDescriptionFile description;
        final File file;

        Loader(URL url, ClassLoader parent, File file) throws IOException {
            super(new URL[] {url}, parent);
            this.file = file;
            URL yml = findResource("plugin.yml");
            description = yml == null ? null : new PluginDescriptionFile(new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8));
            loaders.add(this);
        }

        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwn(name);
            } catch (ClassNotFoundException e) {
                for (Loader other : loaders) {
                    try {
                        if (other != this) {
                            return other.findOwn(name);
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
                throw e;
            }
        }

        synchronized Class<?> findOwn(String name) throws ClassNotFoundException {
            Class<?> c = findLoadedClass(name);
            return c != null ? c : super.findClass(name);
        }

        public URL getResource(String name) {
            URL url = findResource(name);
            // Falls back to the parent when the jar lacks the resource, whereas Bukkit's plug-in
            // loader looks only in the plug-in's own jar.
            return url != null ? url : super.getResource(name);
        }
    }

    private void enable(List<Loader> found) {
        Map<String, Loader> byName = new LinkedHashMap<>();
        found.forEach(l -> byName.put(l.description.getName(), l));
        Set<String> done = new HashSet<>();
        byName.keySet().forEach(n -> enable(n, byName, done));
    }

    // softdepend plug-ins are enabled first
    private void enable(String name, Map<String, Loader> byName, Set<String> done) {
        Loader l = byName.get(name);
        if (l == null || !done.add(name)) {
            return;
        }
        // Only softdepend orders the start; depend and loadbefore are not read, so a plug-in still
        // starts when a hard dependency is missing, where Bukkit would not load it.
        l.description.getSoftDepend().forEach(d -> enable(d, byName, done));
        JavaPlugin plugin = null;
        try {
            plugin = (JavaPlugin) Class.forName(l.description.getMain(), true, l).getDeclaredConstructor().newInstance();
            plugin.init(this, l.description, new File(folder, "plugins/" + name), l.file, l);
            plugins.put(name, plugin);
            JavaPlugin owner = plugin;
            l.description.getCommands().forEach((n, props) -> addCommand(owner, n, props));
            permissions.putAll(l.description.getPermissions());
            plugin.getLogger().info("Enabling " + l.description.getFullName());
            plugin.setEnabled(true);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + l.description.getFullName() + " (Is it up to date?)", e);
            if (plugin != null) {
                disablePlugin(plugin);
            }
        }
    }

    private void addCommand(JavaPlugin owner, String name, Map<String, Object> props) {
        PluginCommand c = new PluginCommand(name, owner);
        if (props != null) {
            c.setPermission((String) props.get("permission"));
            c.setPermissionMessage((String) props.get("permission-message"));
            c.setUsage((String) props.get("usage"));
        }
        // plugin.yml aliases are not registered, unlike on Bukkit; the first plug-in to claim a
        // bare name keeps it, and the prefixed form always reaches its owner.
        commands.putIfAbsent(name.toLowerCase(Locale.ROOT), c);
        commands.put(owner.getName().toLowerCase(Locale.ROOT) + ":" + name.toLowerCase(Locale.ROOT), c);
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
            }
            HandlerList.unregisterAll(plugin);
            synchronized (tasks) {
                tasks.removeIf(t -> t.plugin == plugin);
            }
        }
    }

    // ---- events ----

    public void callEvent(Event event) {
        // Unlike Bukkit's plugin manager this runs on the calling thread with no check that
        // asynchronous events stay off the main thread, so the chat event fires on the main thread
        // here.
        for (RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
            if (r.getPlugin().isEnabled()) {
                try {
                    r.callEvent(event);
                } catch (Throwable e) {
                    Throwable cause = e instanceof EventException && e.getCause() != null ? e.getCause() : e;
                    r.getPlugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.getPlugin().getDescription().getFullName(), cause);
                }
            }
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            // A handler with the wrong parameters is skipped silently, where Bukkit logs it as an
            // invalid signature.
            if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
            m.setAccessible(true);
            registerEvent(type, listener, eh.priority(), (l, e) -> {
                if (type.isInstance(e)) {
                    try {
                        m.invoke(l, e);
                    } catch (InvocationTargetException ex) {
                        throw new EventException(ex.getCause());
                    } catch (Throwable t) {
                        throw new EventException(t);
                    }
                }
            }, plugin, eh.ignoreCancelled());
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        for (Class<?> c = event; Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                ((HandlerList) m.invoke(null)).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
                return;
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + event.getName() + ". Static getHandlerList method required!");
    }

    // ---- permissions: explicit setting, else plugin.yml default, else op only; as Bukkit ----

    boolean hasPermission(StandInPlayer p, String node) {
        Boolean value = p.perms.get(node);
        Map<String, Object> perm = permissions.get(node);
        // Child permissions from plugin.yml are not applied here, as they are on Bukkit.
        return value != null ? value : perm != null ? defaultValue(perm, p.op) : p.op;
    }

    private static boolean defaultValue(Map<String, Object> perm, boolean op) {
        String d = String.valueOf(perm.getOrDefault("default", "op")).toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "");
        return d.equals("true") || !d.equals("false") && (d.equals("notop") || d.equals("!op") ? !op : op);
    }

    // ---- scheduler: sync tasks run on the main thread's ticks ----

    private final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long at;

        Task(Plugin plugin, Runnable runnable, long at) {
            synchronized (tasks) {
                id = ++taskIds;
            }
            this.plugin = plugin;
            this.runnable = runnable;
            this.at = at;
        }

        public int getTaskId() { return id; }

        void execute() {
            try {
                runnable.run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", e);
            }
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // Ticks advance only through run and wait, so a delay of 20 means twenty console steps
        // rather than a second; a delay of 0 or less still waits for the next tick.
        Task t = new Task(plugin, task, currentTick + Math.max(1, delay));
        synchronized (tasks) {
            tasks.add(t);
        }
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, task, 0);
        // Starts at once on one of four daemon threads, not on a tick, so it runs alongside the
        // main thread's verbs.
        pool.execute(t::execute);
        return t;
    }

    private void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            // A task scheduled by a task running now gets a due tick past the current one, so each
            // tick runs only what was already due.
            tasks.removeIf(t -> t.at <= currentTick && due.add(t));
        }
        due.forEach(Task::execute);
    }

    // ---- Server ----

    public String getVersion() { return "StandIn (MC: 1.19)"; }
    public String getBukkitVersion() { return "1.19-R0.1-SNAPSHOT"; }
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<>(online)); }
    public Player getPlayerExact(String name) { return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    public Player getPlayer(UUID id) { return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    /**
     * Case-sensitive here, while Bukkit finds worlds whatever the case of the name.
     */
    public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }
    public BukkitScheduler getScheduler() { return this; }
    public PluginManager getPluginManager() { return this; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public Logger getLogger() { return logger; }
    public Server.Spigot spigot() { return spigot; }

    /**
     * Exact names only; Bukkit's getPlayer(String) also accepts the start of a name.
     */
    public Player getPlayer(String name) { return getPlayerExact(name); }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped, so the inventory has no holder as Bukkit's would.
        return new StandInInventory(size, title);
    }

    private final class StandInWorld implements World {
        private final String name;

        StandInWorld(String name) {
            this.name = name;
        }

        public String getName() { return name; }
        public List<Player> getPlayers() { return online.stream().filter(p -> p.getWorld() == this).collect(java.util.stream.Collectors.toList()); }
        public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    }

    private final class Console implements ConsoleCommandSender {
        public void sendMessage(String message) { print(ChatColor.stripColor(message)); }
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String name) { return true; }
    }

    // ---- console verbs ----

    private void dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        String label = args[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null && List.of("msg", "tell", "w").contains(label)) {
            whisper(sender, label, args);
            return;
        }
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + command.getPlugin().getDescription().getFullName(), e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
    }

    // The server's own whisper commands, used when no plug-in command has their name; both lines leave through the
    // players' connections like any chat line.
    private void whisper(CommandSender sender, String label, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("Usage: /" + label + " <player> <message>");
            return;
        }
        Player target = getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage("No player was found");
            return;
        }
        String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        target.sendMessage(sender.getName() + " whispers to you: " + text);
        sender.sendMessage("You whisper to " + target.getName() + ": " + text);
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = (StandInPlayer) getPlayerExact(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return p;
    }

    private void editHeld(StandInPlayer p, Consumer<ItemMeta> edit) {
        ItemStack item = p.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR) {
            throw new IllegalStateException(p.getName() + " holds nothing");
        }
        ItemMeta meta = item.getItemMeta();
        edit.accept(meta);
        item.setItemMeta(meta);
        print(p.getName() + " holds " + item);
    }

    private void give(Inventory inv, String[] a) {
        ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase(Locale.ROOT)), a.length > 3 ? Integer.parseInt(a[3]) : 1);
        if (a.length > 4) {
            inv.setItem(Integer.parseInt(a[4]), item);
        } else if (!inv.addItem(item).isEmpty()) {
            print("inventory full");
        }
    }

    private void exec(String line) throws InterruptedException {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        String[] a = line.split(" +");
        String rest = a.length > 2 ? line.split(" +", 3)[2] : "";
        String text = ChatColor.translateAlternateColorCodes('&', rest);
        StandInPlayer p = a.length > 1 && !a[0].equals("join") && !a[0].equals("wait") && !a[0].equals("sleep") ? player(a[1]) : null;
        switch (a[0]) {
            case "join":
                String key = a[1].toLowerCase(Locale.ROOT);
                StandInPlayer joined = players.computeIfAbsent(key, k -> new StandInPlayer(this, a[1]));
                if (joined.online) {
                    throw new IllegalStateException(a[1] + " is online");
                }
                joined.setOnline(true);
                online.add(joined);
                print(joined.getName() + " joined the game");
                callEvent(new PlayerJoinEvent(joined));
                break;
            case "quit": quit(p); break;
            case "op": p.op = true; break;
            case "perm": p.perms.put(a[2], Boolean.parseBoolean(a[3])); break;
            case "say": chat(p, line.split(" +", 3)[2]); break;
            case "give": give(p.getInventory(), a); break;
            case "ender": give(p.getEnderChest(), a); break;
            case "hold": p.getInventory().setHeldItemSlot(Integer.parseInt(a[2])); break;
            case "name": editHeld(p, m -> m.setDisplayName(text)); break;
            case "lore":
                editHeld(p, m -> {
                    List<String> lore = m.hasLore() ? m.getLore() : new ArrayList<>();
                    lore.add(text);
                    m.setLore(lore);
                });
                break;
            case "enchant":
                Enchantment ench = Enchantment.getByKey(org.bukkit.NamespacedKey.minecraft(a[2]));
                Enchantment e = ench != null ? ench : Enchantment.getByName(a[2].toUpperCase(Locale.ROOT));
                editHeld(p, m -> m.addEnchant(e, Integer.parseInt(a[3]), true));
                break;
            case "page": editHeld(p, m -> ((BookMeta) m).addPage(text)); break;
            case "owner": editHeld(p, m -> ((SkullMeta) m).setOwner(a[2])); break;
            case "tp": p.location = new Location(getWorld(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])); break;
            case "gamemode": p.gameMode = GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)); break;
            case "rightclick":
                PlayerInteractEntityEvent interact = new PlayerInteractEntityEvent(p, player(a[2]), EquipmentSlot.HAND);
                callEvent(interact);
                print(p.getName() + " right-clicked " + a[2] + (interact.isCancelled() ? " (cancelled)" : ""));
                break;
            case "click": click(p, Integer.parseInt(a[2])); break;
            case "close": p.closeInventory(); break;
            case "look":
                InventoryView view = p.getOpenInventory();
                print(p.getName() + " sees " + view.getTitle());
                ItemStack[] items = view.getTopInventory().getContents();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        print(i + ": " + items[i]);
                    }
                }
                break;
            case "drop":
                int slot = p.getInventory().getHeldItemSlot();
                ItemStack held = p.getInventory().getItem(slot);
                if (held == null) {
                    throw new IllegalStateException(p.getName() + " holds nothing");
                }
                // The stack leaves the slot before the event, so listeners see the inventory
                // without it, and it comes back only if the event is cancelled.
                p.getInventory().setItem(slot, null);
                PlayerDropItemEvent drop = new PlayerDropItemEvent(p);
                callEvent(drop);
                if (drop.isCancelled()) {
                    p.getInventory().setItem(slot, held);
                }
                print(p.getName() + " dropped " + held + (drop.isCancelled() ? " (cancelled)" : ""));
                break;
            case "pickup":
                EntityPickupItemEvent pickup = new EntityPickupItemEvent(p);
                callEvent(pickup);
                if (!pickup.isCancelled()) {
                    give(p.getInventory(), a);
                }
                print(p.getName() + " picked up " + a[2] + (pickup.isCancelled() ? " (cancelled)" : ""));
                break;
            case "wait":
                // Ticks one time fewer than asked because run ticks once more after the line, so
                // wait 20 advances exactly twenty ticks.
                for (int i = 1; i < Integer.parseInt(a[1]); i++) {
                    tick();
                }
                break;
            case "sleep": Thread.sleep((long) (Double.parseDouble(a[1]) * 1000)); break;
            case "stop": stop(); break;
            default:
                print("Unknown verb " + a[0] + "; see the README for the verbs");
        }
    }

    private void quit(StandInPlayer p) {
        callEvent(new PlayerQuitEvent(p));
        p.closeInventory();
        online.remove(p);
        p.setOnline(false);
        print(p.getName() + " left the game");
    }

    private void chat(StandInPlayer p, String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, message);
            callEvent(e);
            if (!e.isCancelled()) {
                print(p.getName() + " issued server command: " + e.getMessage());
                dispatch(p, e.getMessage().substring(1));
            }
        } else {
            AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, message, new LinkedHashSet<>(online));
            callEvent(e);
            if (!e.isCancelled()) {
                String formatted = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
                print(formatted);
                e.getRecipients().forEach(r -> r.sendMessage(formatted));
            }
        }
    }

    private void click(StandInPlayer p, int rawSlot) {
        InventoryView view = p.getOpenInventory();
        InventoryClickEvent e = new InventoryClickEvent(view);
        callEvent(e);
        Inventory top = view.getTopInventory();
        // Only taking a stack out of the top inventory is modelled; a raw slot at or past its size
        // takes nothing, and what does not fit the player's inventory goes back to the slot.
        ItemStack item = rawSlot < top.getSize() ? top.getItem(rawSlot) : null;
        if (!e.isCancelled() && item != null) {
            top.setItem(rawSlot, null);
            p.getInventory().addItem(item).values().forEach(left -> top.setItem(rawSlot, left));
        }
        print(p.getName() + " clicked " + rawSlot + (e.isCancelled() ? " (cancelled)" : item != null ? " and took " + item : ""));
    }
}
