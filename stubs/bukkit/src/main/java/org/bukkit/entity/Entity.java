// Stand-in for org.bukkit.entity.Entity: only players exist here.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    World getWorld();
    Location getLocation();
    boolean teleport(Location location);
    boolean hasMetadata(String key);
}
