// Stand-in for org.bukkit.command.PluginCommand: a plugin.yml command run by its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // A disabled plugin returns true quietly here; Bukkit throws a CommandException instead.
        if (!owningPlugin.isEnabled() || !testPermission(sender)) {
            return true;
        }
        boolean success = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public Plugin getPlugin() { return owningPlugin; }
}
