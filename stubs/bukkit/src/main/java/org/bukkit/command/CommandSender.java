// Stand-in for org.bukkit.command.CommandSender: messages, name and permissions (Permissible folded in).
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
    boolean hasPermission(String name);

    abstract class Spigot {
        public abstract void sendMessage(BaseComponent... components);
    }
}
