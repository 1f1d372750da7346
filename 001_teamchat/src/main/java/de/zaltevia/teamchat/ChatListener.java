/*
 * Turns chat lines that begin with the configured style word into team-chat broadcasts instead of
 * normal chat. This only happens when the "use@" setting is on. Settings and message templates
 * come from the static TeamchatManager instance, so that manager must already be constructed when
 * chat events arrive.
 */
package de.zaltevia.teamchat;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ChatListener implements Listener {

    @EventHandler
    public void onChat(ChatEvent event){
        if (event.getSender() instanceof ProxiedPlayer){
            // Splitting on single spaces means the style must be a whole first word, so "T hello"
            // matches style T but "Thello" does not.
            String[] split = event.getMessage().split(" ");
            if (TeamchatManager.getTeamchatManager().isAt() && split[0].equalsIgnoreCase(TeamchatManager.getTeamchatManager().getStyle())){
                if (((CommandSender) event.getSender()).hasPermission("teamchat.write")){
                    // Cancelling keeps the team message out of normal chat, but only for senders
                    // with write permission; other players' matching lines pass through unchanged.
                    event.setCancelled(true);
                    // A lone style word with no text gets the usage message, with %style% filled
                    // in.
                    if (split.length == 1){
                        ((CommandSender) event.getSender()).sendMessage(new TextComponent(TeamchatManager.getTeamchatManager().getMessageString("useageChat").replace("%style%",TeamchatManager.getTeamchatManager().getStyle())));
                    } else {
                        String msg = "";
                        // Words from index 1 on are re-joined with a trailing space, so "T hi all"
                        // yields "hi all ".
                        for (int i = 1; i < split.length; i++) {
                            msg = msg + split[i] + " ";
                        }
                        String message = TeamchatManager.getTeamchatManager().getMessageString("message").replace("%player%",((CommandSender) event.getSender()).getName()).replace("%message%",msg).replace("%server%", ((ProxiedPlayer) event.getSender()).getServer().getInfo().getName());
                        for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()){
                            // Holders of either the write or the read permission receive the
                            // broadcast.
                            if (player.hasPermission("teamchat.write") || player.hasPermission("teamchat.read")){
                                player.sendMessage(message);
                            }
                        }
                        // The console copy depends only on the "console" setting, not on any
                        // permission.
                        if (TeamchatManager.getTeamchatManager().isConsole()){
                            BungeeCord.getInstance().getConsole().sendMessage(message);
                        }
                    }
                }
            }
        }
    }
}
