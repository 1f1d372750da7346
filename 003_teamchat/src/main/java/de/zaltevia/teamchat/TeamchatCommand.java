/*
 * Handles the teamchat command. A single argument of reload, login or logout, in any case, runs
 * that action. Any other input is treated as a message for the team. Messages pass through send,
 * which checks the write permission and the logged-out state, joins the words and hands the
 * formatted text to TeamchatManager.sendTeamMessage. Tab completion offers only the subcommands
 * the sender is allowed to use.
 */
package de.zaltevia.teamchat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public class TeamchatCommand implements CommandExecutor, TabExecutor {

    private final TeamchatManager teamchatManager;

    public TeamchatCommand(TeamchatManager teamchatManager) {
        this.teamchatManager = teamchatManager;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        // Only exactly one argument can be a subcommand. Zero arguments, or several such as
        // "reload now", go to send, so a one-word message equal to a subcommand name cannot be
        // sent with this command.
        if(args.length == 1){
            if(args[0].equalsIgnoreCase("reload")) {
                if(!commandSender.hasPermission("teamchat.reload")) {
                    commandSender.sendMessage(teamchatManager.getMessage("noPermission"));
                    // Returning false after a denial makes Bukkit also print the command's usage
                    // text from plugin.yml, on top of the plugin's own message. The same applies
                    // to each later early return of false.
                    return false;
                }
                teamchatManager.load();
                commandSender.sendMessage(teamchatManager.getMessage("reload"));
            } else if(args[0].equalsIgnoreCase("login")) {
                if(commandSender instanceof Player) {
                    if(!commandSender.hasPermission("teamchat.login")) {
                        commandSender.sendMessage(teamchatManager.getMessage("noPermission"));
                        return false;
                    }
                    // contains means the player is in the logged-out list, so a player who is not
                    // in it is already receiving the teamchat.
                    if(!teamchatManager.contains((Player) commandSender)) {
                        commandSender.sendMessage(teamchatManager.getMessage("already-login"));
                        return false;
                    }
                    teamchatManager.login((Player) commandSender);
                    commandSender.sendMessage(teamchatManager.getMessage("login"));
                } else {
                    commandSender.sendMessage(teamchatManager.getMessage("consoleSender"));
                }
            } else if(args[0].equalsIgnoreCase("logout")) {
                if(commandSender instanceof Player) {
                    if(!commandSender.hasPermission("teamchat.logout")) {
                        commandSender.sendMessage(teamchatManager.getMessage("noPermission"));
                        return false;
                    }
                    // Here the test is the reverse: a player already in the logged-out list cannot
                    // log out again. This also keeps logout from adding a duplicate entry.
                    if(teamchatManager.contains((Player) commandSender)) {
                        commandSender.sendMessage(teamchatManager.getMessage("already-logout"));
                        return false;
                    }
                    teamchatManager.logout((Player) commandSender);
                    commandSender.sendMessage(teamchatManager.getMessage("logout"));
                } else {
                    commandSender.sendMessage(teamchatManager.getMessage("consoleSender"));
                }
            } else {
                send(commandSender, args);
            }

        } else {
            send(commandSender, args);
        }
        return true;
    }

    private void send(CommandSender commandSender, String[] args) {
        if(commandSender.hasPermission("teamchat.write")) {
            // A logged-out player cannot write either. The console is never in the list, so with
            // the permission it can always send.
            if(commandSender instanceof Player && teamchatManager.contains((Player) commandSender)) {
                commandSender.sendMessage(teamchatManager.getMessage("teamchatOff"));
                return;
            }

            // Each argument is followed by a space. For example, the arguments "hi" and "all"
            // become "hi all " with one trailing space before it replaces %message%.
            if(args.length > 0) {
                String msg = "";
                for (String s : args) {
                    msg = msg+s+" ";
                }
                // getMessage adds the prefix and translates & color codes before the player name
                // and the text are put in. Codes typed by the sender, such as "&c", therefore stay
                // as literal text.
                String message = teamchatManager.getMessage("message").replace("%player%", commandSender.getName()).replace("%message%", msg);
                teamchatManager.sendTeamMessage(message);
            } else {
                commandSender.sendMessage(teamchatManager.getMessage("usageCommand"));
            }
        } else {
            commandSender.sendMessage(teamchatManager.getMessage("noPermission"));
        }

    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        // For later arguments, returning null lets Bukkit fall back to its default completion of
        // online player names.
        if(args.length == 1) {
            List<String> list = new ArrayList<>();
            if(commandSender.hasPermission("teamchat.login")) {
                list.add("login");
            }
            if(commandSender.hasPermission("teamchat.logout")) {
                list.add("logout");
            }
            if(commandSender.hasPermission("teamchat.reload")) {
                list.add("reload");
            }
            return list;
        }
        return null;
    }
}
