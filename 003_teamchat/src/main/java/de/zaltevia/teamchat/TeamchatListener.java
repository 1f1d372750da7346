/*
 * Lets players write to the teamchat from normal chat and keeps the manager's logged-out list in
 * step with joins and quits. When use@ is enabled, a chat line whose first word equals the
 * configured style is cancelled and rebuilt into the command's message format. Only players with
 * write or read permission are passed on at join and quit.
 */
package de.zaltevia.teamchat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TeamchatListener implements Listener {

    private final TeamchatManager teamchatManager;

    public TeamchatListener(TeamchatManager teamchatManager) {
        this.teamchatManager = teamchatManager;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        // With style "@", the line "@ hello team" splits into "@", "hello" and "team" and becomes
        // "hello team ". A line of only "@" has length 1 and gets the usage hint. "@hello" does
        // not match, because its first word is "@hello".
        String[] split = e.getMessage().split(" ");
        if(teamchatManager.isAt() && split[0].equalsIgnoreCase(teamchatManager.getStyle()) && e.getPlayer().hasPermission("teamchat.write")) {
            // Cancelling first keeps the line out of public chat, including in the usage and
            // logged-out cases.
            e.setCancelled(true);
            if(split.length == 1) {
                e.getPlayer().sendMessage(teamchatManager.getMessage("usageChat").replace("%style%", teamchatManager.getStyle()));
                return;
            }

            if(teamchatManager.contains(e.getPlayer())) {
                e.getPlayer().sendMessage(teamchatManager.getMessage("teamchatOff"));
                return;
            }

            String msg = "";
            for (int i = 1; i < split.length; i++) {
                msg = msg+split[i]+" ";
            }
            String message = teamchatManager.getMessage("message").replace("%player%", e.getPlayer().getName()).replace("%message%", msg);
            teamchatManager.sendTeamMessage(message);
        }

    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if(event.getPlayer().hasPermission("teamchat.write") || event.getPlayer().hasPermission("teamchat.read")) {
            teamchatManager.loadPlayer(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if(event.getPlayer().hasPermission("teamchat.write") || event.getPlayer().hasPermission("teamchat.read")) {
            teamchatManager.unloadPlayer(event.getPlayer());
        }
    }

}
