package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the Bukkit server API.
 */
public interface TabExecutor extends CommandExecutor {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
