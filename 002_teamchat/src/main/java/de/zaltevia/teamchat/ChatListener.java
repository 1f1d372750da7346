/*
 * Turns proxy chat whose first word matches the configured style, ignoring case, into team chat
 * while isAt() is true. For senders with teamchat.write, the message is cancelled, filled into the
 * "message" template, and sent to players with teamchat.write or teamchat.read. It also goes to
 * the console when isConsole() is true.
 */
package de.zaltevia.teamchat;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ChatListener implements Listener{
	
	@EventHandler
	public void onChat(ChatEvent e) {
		// The sender is cast to CommandSender below, so only senders of that type are handled.
		if(e.getSender() instanceof CommandSender) {
			String[] split = e.getMessage().split(" ");
			if(TeamchatManager.getTeamchatManager().isAt() && split[0].equalsIgnoreCase(TeamchatManager.getTeamchatManager().getStyle())) {
				if(((CommandSender) e.getSender()).hasPermission("teamchat.write")) {
					// Cancelling before the usage check keeps even a bare style word from reaching
					// the backend server.
					e.setCancelled(true);
					if(split.length == 1) {
						((CommandSender) e.getSender()).sendMessage(new TextComponent(TeamchatManager.getTeamchatManager().getMessageString("useageChat").replace("%style%", TeamchatManager.getTeamchatManager().getStyle())));
						return;
					}
					String msg = "";
					// Joins the words after the style token, each followed by a space, so "<style>
					// hi all" gives "hi all ".
					for(int i = 1; i < split.length; i++) {
						msg = msg + split[i] + " ";
					}
					TextComponent message = new TextComponent(TeamchatManager.getTeamchatManager().getMessageString("message").replace("%player%", ((CommandSender) e.getSender()).getName()).replace("%message%", msg));
					for(ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) {
						if(player.hasPermission("teamchat.write") || player.hasPermission("teamchat.read")) {
							player.sendMessage(message);
						}
					}
					if(TeamchatManager.getTeamchatManager().isConsole()) {
						BungeeCord.getInstance().getConsole().sendMessage(message);
					}
				}
			}
		}
	}
}
