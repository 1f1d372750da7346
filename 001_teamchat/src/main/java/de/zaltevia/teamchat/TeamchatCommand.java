/*
 * Offers team chat as a proxy command: all arguments become the message, which is broadcast the
 * same way ChatListener does it. Only players with teamchat.write can send. Senders that are not
 * players get the consoleSender message, because the %server% value is read from the player's
 * current server.
 */
package de.zaltevia.teamchat;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class TeamchatCommand extends Command {

    public TeamchatCommand(String name, String permission, String... aliases) {
        super(name, permission, aliases);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        // Permission is checked before sender type, so a sender that lacks teamchat.write sees
        // noPermission even if it is not a player.
        if (commandSender.hasPermission("teamchat.write")){
            if (commandSender instanceof ProxiedPlayer){
                if (args.length > 0){
                    String msg = "";
                    // Each argument gets a trailing space, so ["hi","all"] becomes "hi all ".
                    for (String arg : args) {
                        msg = msg + arg + " ";
                    }
                    String message = TeamchatManager.getTeamchatManager().getMessageString("message").replace("%player%",commandSender.getName()).replace("%message%",msg).replace("%server%",((ProxiedPlayer) commandSender).getServer().getInfo().getName());
                    for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                        if (player.hasPermission("teamchat.write") || player.hasPermission("teamchat.read")){
                            player.sendMessage(message);
                        }
                    }
                    // The console echo is controlled only by the "console" setting.
                    if (TeamchatManager.getTeamchatManager().isConsole()){
                        BungeeCord.getInstance().getConsole().sendMessage(message);
                    }
                } else {
                    // A call with no arguments shows the usage message.
                    commandSender.sendMessage(TeamchatManager.getTeamchatManager().getMessage("useageCommand"));
                }
            } else {
                commandSender.sendMessage(TeamchatManager.getTeamchatManager().getMessage("consoleSender"));
            }
        } else {
            commandSender.sendMessage(TeamchatManager.getTeamchatManager().getMessage("noPermission"));
        }
    }
}
