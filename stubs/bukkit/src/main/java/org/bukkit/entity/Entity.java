// Stand-in for org.bukkit.entity.Entity: only players exist here.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    World getWorld();
    Location getLocation();
    boolean hasMetadata(String key);
}
