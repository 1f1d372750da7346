package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for the Bukkit server API: a command declared in plugin.yml, run through the executor
 * and tab completer that the plug-in sets.
 */
public class Command {

    private CommandExecutor executor;
    private TabExecutor tabCompleter;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabExecutor tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return tabCompleter.onTabComplete(sender, this, label, args);
    }
}
