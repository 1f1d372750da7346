/*
 * Starts the plugin. On enable it writes the default config and builds the one TeamchatManager. It
 * then wires the command and the listener to that manager and compares the running version with a
 * remote one. On disable the manager saves player state. The manager must exist before
 * loadCommands and loadListener run, because both pass it on.
 */
package de.zaltevia.teamchat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Teamchat extends JavaPlugin {

    private TeamchatManager teamchatManager;

    @Override
    public void onEnable() {
        super.onEnable();
        // Writes the bundled config.yml only when none exists yet, so TeamchatManager.load finds a
        // file in the data folder.
        saveDefaultConfig();
        this.teamchatManager = new TeamchatManager(this);
        Bukkit.getConsoleSender().sendMessage("§8[§bTeamChat§8] §bVersion v" + getDescription().getVersion() + " by " + getDescription().getAuthors().get(0) + " was loaded.");
        loadCommands();
        loadListener();
        checkUpdate();
    }

    @Override
    public void onDisable() {
        super.onDisable();
        teamchatManager.disable();
    }

    private void checkUpdate() {
        String version = getVersion();
        if(version == null) return;
        // The comparison ignores case, and any difference prints the notice, whether the remote
        // version is newer or older.
        if(!version.equalsIgnoreCase(getDescription().getVersion())) {
            Bukkit.getConsoleSender().sendMessage("§8[§bTeamchat§8] §cAn update is available! " + version);
        }
    }

    /**
     * Returns the first line of the response. If opening or reading fails, it prints the stack
     * trace and returns null, which checkUpdate treats as nothing to report.
     */
    private String getVersion() {
        try {
            URL url = new URL("https://api.spigotmc.org/legacy/update.php?resource="+77979);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                return reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadCommands() {
        getCommand("teamchat").setExecutor(new TeamchatCommand(teamchatManager));
        getCommand("teamchat").setTabCompleter(new TeamchatCommand(teamchatManager));
    }

    private void loadListener() {
        PluginManager pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new TeamchatListener(teamchatManager), this);
    }

}
