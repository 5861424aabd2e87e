// Stand-in for org.bukkit.command.Command: name, permission and its message, usage.
package org.bukkit.command;

import org.bukkit.ChatColor;

public abstract class Command {
    private final String name;
    private String permission;
    private String permissionMessage;
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setPermission(String permission) { this.permission = permission; }
    public Command setPermissionMessage(String message) { permissionMessage = message; return this; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage == null ? "" : usage; return this; }

    public boolean testPermission(CommandSender target) {
        // Checks permission as one name. Bukkit splits it at ";" and passes if the sender has any
        // of the parts.
        if (permission == null || target.hasPermission(permission)) {
            return true;
        }
        if (permissionMessage == null) {
            target.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        } else if (!permissionMessage.isEmpty()) {
            for (String line : permissionMessage.replace("<permission>", permission).split("\n")) {
                target.sendMessage(line);
            }
        }
        return false;
    }
}
