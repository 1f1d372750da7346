/*
 * Each input line is split on spaces; its first word names the action (join, quit, tab) or else
 * the sender, whose remaining text is run as a command or fired as a chat event. An exception on
 * one line is printed, and the loop goes on with the next.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Bukkit server, not the real one. main loads the plug-in jar it is given, feeds it
 * the lines of standard input (see the README) and prints one line for each message a player or the
 * console receives. End of input disables the plug-in.
 */
public final class Bukkit {

    private static PrintStream out;
    private static PluginManager pluginManager;
    private static Map<String, Player> players;
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }
    };

    public static CommandSender getConsoleSender() {
        return CONSOLE;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /** Prints one line of what the server shows. */
    public static void print(String line) {
        out.println(line);
    }

    public static void main(String[] args) throws Exception {
        out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        pluginManager = new PluginManager();
        players = new LinkedHashMap<>();
        JavaPlugin plugin = JavaPlugin.load(new File(args[0]));
        plugin.onEnable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ");
            try {
                if (words[0].equals("join")) {
                    Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
                    players.put(words[1], player);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                } else if (words[0].equals("quit")) {
                    pluginManager.callEvent(new PlayerQuitEvent(players.get(words[1])));
                    players.remove(words[1]);
                } else if (words[0].equals("tab")) {
                    String[] command = line.split(" ", 3)[2].replaceFirst("^/", "").split(" ", -1);
                    List<String> list = plugin.getCommand(command[0].toLowerCase()).tabComplete(sender(words[1]), command[0], Arrays.copyOfRange(command, 1, command.length));
                    print("[tab] " + (list == null ? "" : String.join(" ", list)));
                } else {
                    CommandSender sender = sender(words[0]);
                    String text = line.substring(words[0].length() + 1);
                    if (sender == CONSOLE || text.startsWith("/")) {
                        String[] command = text.replaceFirst("^/", "").split(" ");
                        if (!plugin.getCommand(command[0].toLowerCase()).execute(sender, command[0], Arrays.copyOfRange(command, 1, command.length))) {
                            sender.sendMessage("/" + command[0]); // a failed command gets its usage
                        }
                    } else if (!pluginManager.callEvent(new AsyncPlayerChatEvent((Player) sender, text)).isCancelled()) {
                        print("[chat] " + sender.getName() + ": " + text);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        plugin.onDisable();
    }

    private static CommandSender sender(String name) {
        return name.equals("console") ? CONSOLE : players.get(name);
    }
}
