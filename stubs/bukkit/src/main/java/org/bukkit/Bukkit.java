// Stand-in for org.bukkit.Bukkit: static access to the one running Server.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    // Unlike Bukkit it may be replaced (and cleared with null), so in-process tests can restart the server.
    public static void setServer(Server s) { server = s; }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Logger getLogger() { return server.getLogger(); }
    public static Server.Spigot spigot() { return server.spigot(); }
}
