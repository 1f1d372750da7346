/*
 * On enable, copies the jar's default config.yml into the plug-in's data folder if none is there
 * and loads it into the static cfg that getCfg hands out. It then creates a TeamchatManager and
 * registers the teamchat command and the chat listener. An IOException while copying or loading is
 * printed and ends onEnable, so nothing is created or registered.
 */
package de.zaltevia.teamchat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plug-in: loads config.yml, builds the TeamchatManager and registers the command and the chat
 * listener.
 */
public class Main extends Plugin {

    /**
     * Null until onEnable has loaded the file, and it stays null when loading fails.
     */
    private static Configuration cfg;

    @Override
    public void onEnable() {
        File file = new File(getDataFolder(), "config.yml");
        try {
            // The copy runs only when no file exists, because Files.copy without options throws if
            // the target is already there.
            if (!file.exists()) {
                getDataFolder().mkdirs();
                try (InputStream in = getResourceAsStream("config.yml")) {
                    Files.copy(in, file.toPath());
                }
            }
            cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new TeamchatManager();
        // No proxy-level permission: TeamchatCommand checks teamchat.write and answers itself.
        getProxy().getPluginManager().registerCommand(this, new TeamchatCommand("teamchat", null));
        getProxy().getPluginManager().registerListener(this, new ChatListener());
    }

    public static Configuration getCfg() {
        return cfg;
    }
}
