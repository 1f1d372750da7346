/*
 * Reads the "use@", "style" and "console" settings plus the selected language's messages from
 * Main's config once, in the constructor. The constructor stores itself in a static field, so the
 * most recently built instance is the one that getTeamchatManager returns.
 */
package de.zaltevia.teamchat;

import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

public class TeamchatManager {

    private final boolean at;
    private final String style;
    private final boolean console;
    private final Map<String, String> messages;
    private static TeamchatManager teamchatManager;

    public TeamchatManager(){
        teamchatManager = this;
        this.at = Main.getCfg().getBoolean("use@");
        this.style = Main.getCfg().getString("style");
        this.console = Main.getCfg().getBoolean("console");
        this.messages = new HashMap<>();
        String language = Main.getCfg().getString("language");
        // Every key under the section named by "language" is stored by its short name, with its
        // value read from the path "language.key".
        for (String key : Main.getCfg().getSection(language).getKeys()){
            messages.put(key, Main.getCfg().getString(language+ "."+key));
        }
    }

    public TextComponent getMessage(String key){
        // The "prefix" entry is put before every message and &-codes become colours; a missing key
        // is concatenated as the text "null".
        return new TextComponent(ChatColor.translateAlternateColorCodes('&',messages.get("prefix") + messages.get(key)));
    }

    /**
     * Same text as getMessage, but returned as a plain String so callers can still replace
     * placeholders.
     */
    public String getMessageString(String key){
        return ChatColor.translateAlternateColorCodes('&',messages.get("prefix") + messages.get(key));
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

    public static TeamchatManager getTeamchatManager() {
        return teamchatManager;
    }
}
