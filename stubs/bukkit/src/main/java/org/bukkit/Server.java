// Stand-in for org.bukkit.Server: the members plug-ins call; implemented by org.bukkit.standin.v1_19_R1.StandInServer.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getVersion();
    String getBukkitVersion();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ConsoleCommandSender getConsoleSender();
    PluginCommand getPluginCommand(String name);
    boolean isPrimaryThread();
    Logger getLogger();
    Spigot spigot();

    /**
     * Empty here; Bukkit's Server.Spigot has methods such as broadcast and restart.
     */
    class Spigot {
    }
}
