// Stand-in for org.bukkit.command.CommandSender: messages, name and permissions (Permissible folded in).
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {
    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    String getName();
    boolean hasPermission(String name);
    boolean isPermissionSet(String name);
    boolean isOp();
    void setOp(boolean value);
    Spigot spigot();

    abstract class Spigot {
        public abstract void sendMessage(BaseComponent... components);

        public void sendMessage(BaseComponent component) {
            sendMessage(new BaseComponent[] {component});
        }
    }
}
