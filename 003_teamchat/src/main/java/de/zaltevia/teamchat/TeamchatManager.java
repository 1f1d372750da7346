/*
 * Holds the runtime state: settings and message texts from config.yml, and the online players who
 * have logged out of the teamchat. Logged-out state is stored in players.yml under each player's
 * UUID. A key present at join means logged out, and the file is written on quit and on disable.
 * load can run again for a reload and rebuilds everything from disk.
 */
package de.zaltevia.teamchat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class TeamchatManager {

    private final Teamchat teamchat;
    private Map<String, String> messages;
    private boolean at;
    private String style;
    private boolean console;
    private File file;
    private YamlConfiguration configuration;
    /**
     * Reads from the asynchronous chat handler can overlap main-thread changes, and a
     * copy-on-write list allows that without locking.
     */
    private List<Player> loggedOutPlayers;

    public TeamchatManager(Teamchat teamchat) {
        this.teamchat = teamchat;
        load();
    }

    public void load() {
        try {
            // Reloads getConfig in place from the file. If that fails, the stack trace is printed
            // and the values below are still read from the config.
            teamchat.getConfig().load(new File(teamchat.getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        at = teamchat.getConfig().getBoolean("use@");
        style = teamchat.getConfig().getString("style");
        console = teamchat.getConfig().getBoolean("console");

        messages = new HashMap<>();
        // Only the direct keys under messages are copied, and getMessage looks them up by those
        // names, such as noPermission.
        for (String key : teamchat.getConfig().getConfigurationSection("messages").getKeys(false)) {
            messages.put(key, teamchat.getConfig().getString("messages."+key));
        }


        file = new File(teamchat.getDataFolder(), "players.yml");
        configuration = YamlConfiguration.loadConfiguration(file);

        // The list starts empty and is refilled from players.yml for players who are already
        // online, as happens on a reload.
        loggedOutPlayers = new CopyOnWriteArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            loadPlayer(player);
        }
    }

    public void loadPlayer(Player player) {
        if(configuration.contains(player.getUniqueId().toString())) {
            loggedOutPlayers.add(player);
        }
    }

    /**
     * A logged-out player gets their UUID key set to true and leaves the list. Any other player
     * has the key removed by setting it to null, so the file lists only logged-out players. The
     * whole file is saved on every call.
     */
    public void unloadPlayer(Player player) {
        if(loggedOutPlayers.contains(player)) {
            configuration.set(player.getUniqueId().toString(), true);
            loggedOutPlayers.remove(player);
        } else {
            configuration.set(player.getUniqueId().toString(), null);
        }
        try {
            configuration.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disable() {
        // Uses the same permission condition the listener uses on quit.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if(player.hasPermission("teamchat.write") || player.hasPermission("teamchat.read")) {
                unloadPlayer(player);
            }
        }
    }

    public void login(Player player) {
        loggedOutPlayers.remove(player);
    }

    public void logout(Player player) {
        // There is no duplicate check; TeamchatCommand calls this only when contains is false.
        loggedOutPlayers.add(player);
    }

    public boolean contains(Player player) {
        return loggedOutPlayers.contains(player);
    }

    public void sendTeamMessage(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if(player.hasPermission("teamchat.write") || player.hasPermission("teamchat.read")) {
                // Logged-out players are skipped even if they hold a permission. The console copy
                // depends only on the console setting.
                if (loggedOutPlayers.contains(player)) continue;
                player.sendMessage(message);
            }
        }
        if(isConsole()) {
            Bukkit.getConsoleSender().sendMessage(message);
        }
    }

    public String getMessage(String key) {
        // The prefix goes in front of every text. A missing key turns into the literal text "null"
        // through string concatenation.
        return ChatColor.translateAlternateColorCodes('&', messages.get("prefix") + messages.get(key));
    }

    public boolean isAt() {
        return at;
    }

    public String getStyle() {
        return style;
    }

    public boolean isConsole() {
        return console;
    }

}
