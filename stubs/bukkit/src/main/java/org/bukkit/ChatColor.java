package org.bukkit;

/**
 * Stand-in for the Bukkit server API: colour code translation only.
 */
public final class ChatColor {

    /** Turns the given character into '§' wherever it stands before a colour or format code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll("(?i)" + java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orx])", "§");
    }
}
