/*
 * Command form of the team chat. A sender with teamchat.write has all arguments joined into the
 * "message" template, which is broadcast to players holding teamchat.write or teamchat.read and to
 * the console when isConsole() is true. Without arguments the "useageCommand" message is sent
 * back; without the permission, "noPermission".
 */
package de.zaltevia.teamchat;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class TeamchatCommand extends Command {

	public TeamchatCommand(String name, String permission, String... aliases) {
		super(name, permission, aliases);
	}

	@Override
	public void execute(CommandSender commandSender, String[] args) {
		if(commandSender.hasPermission("teamchat.write")) {
			if(args.length > 0) {
				String msg = "";
				// Every argument is kept with a trailing space, so arguments "hi" and "all" become
				// "hi all ".
				for(String s : args) {
					msg = msg + s + " ";
				}
				TextComponent message = new TextComponent(TeamchatManager.getTeamchatManager().getMessageString("message").replace("%player%", commandSender.getName()).replace("%message%", msg));
				for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) {
					if(player.hasPermission("teamchat.write") || player.hasPermission("teamchat.read")) {
						player.sendMessage(message);
					}
				}
				if(TeamchatManager.getTeamchatManager().isConsole()) {
					BungeeCord.getInstance().getConsole().sendMessage(message);
				}
			}else {
				commandSender.sendMessage(TeamchatManager.getTeamchatManager().getMessage("useageCommand"));
			}
		}else {
			commandSender.sendMessage(TeamchatManager.getTeamchatManager().getMessage("noPermission"));
		}
	}
}
