// Stand-in for the WorldResourcepacks plug-in: /usepack <pack> records the pack a player uses.
package de.soldevik.resourcepacksplugin.bukkit;

import de.soldevik.resourcepacksplugin.core.ResourcePack;
import de.soldevik.resourcepacksplugin.core.UserManager;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldResourcepacks extends JavaPlugin implements CommandExecutor {
    private final UserManager userManager = new UserManager();

    @Override
    public void onEnable() {
        getCommand("usepack").setExecutor(this);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player) || args.length != 1) {
            return false;
        }
        // Only stores the choice and confirms it; this stub sends no pack to the player, unlike
        // WorldResourcepacks, whose /usepack also applies the pack.
        userManager.setUserPack(((Player) sender).getUniqueId(), new ResourcePack(args[0]));
        sender.sendMessage("Now using resource pack " + args[0]);
        return true;
    }
}
