/*
 * Players and the console are java.lang.reflect.Proxy objects that answer only getName, toString,
 * getServer, hasPermission and sendMessage, and give null for every other call. A joining player's
 * Server answers only getInfo, whose ServerInfo answers only getName. The console's line loses its
 * first eight characters, the word console and a space, before it is dispatched.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for the BungeeCord proxy, not the real one. main loads the plug-in jars in the folder it
 * is given through the API's own PluginManager, feeds them the lines of standard input (see the
 * README) and prints one line for each message a player or the console receives. End of input
 * disables the plug-ins.
 */
public class BungeeCord extends ProxyServer {

    private static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "console", null, null);

    public BungeeCord(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static void main(String[] args) throws Exception {
        BungeeCord proxy = new BungeeCord(new File(args[0]));
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ");
            if (words[0].equals("join")) {
                List<String> permissions = Arrays.asList(words).subList(3, words.length);
                ServerInfo info = answer(ServerInfo.class, "getName", words[2]);
                Server server = answer(Server.class, "getInfo", info);
                proxy.players.put(words[1], sender(ProxiedPlayer.class, words[1], server, permissions));
            } else if (words[0].equals("quit")) {
                proxy.players.remove(words[1]);
            } else if (words[0].equals("console")) {
                proxy.pluginManager.dispatchCommand(proxy.console, line.substring(8));
            } else {
                // A player's line goes through the ChatEvent; unless a listener cancels it, a
                // plug-in's command runs, and anything else is shown as chat.
                ProxiedPlayer player = proxy.players.get(words[0]);
                String text = line.substring(words[0].length() + 1);
                ChatEvent event = proxy.pluginManager.callEvent(new ChatEvent(player, player.getServer(), text));
                // Unlike BungeeCord, which forwards an unknown command to the player's server,
                // this stub prints a slash line that no plug-in command takes as chat.
                if (!event.isCancelled() && !(text.startsWith("/") && proxy.pluginManager.dispatchCommand(player, text.substring(1)))) {
                    OUT.println("[chat] " + words[0] + ": " + text);
                }
            }
        }
        for (Plugin plugin : proxy.pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    /** An object whose one named method returns the value; the others return null. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Class<T> type, String method, Object value) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, called, args) -> called.getName().equals(method) ? value : null);
    }

    /**
     * A player or the console: a name, its permissions (null holds all), a player's server, and
     * every message it receives printed as one line.
     */
    @SuppressWarnings("unchecked")
    private static <T> T sender(Class<T> type, String name, Server server, List<String> permissions) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getName":
                case "toString":
                    return name;
                case "getServer":
                    return server;
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "sendMessage":
                    Object message = args[args.length - 1];
                    OUT.println("[" + name + "] " + (message instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) message)
                            : message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : message));
                    return null;
                default:
                    return null;
            }
        });
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    /** Read by the API's dispatchCommand: commands are not logged. */
    @Override
    public ProxyConfig getConfig() {
        return answer(ProxyConfig.class, "isLogCommands", false);
    }

    // Called by neither the plug-ins nor the API's loading, events and commands.
    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return null; }
    @Override public String getTranslation(String name, Object... args) { return name; }
    /**
     * Returns null even for a joined player, unlike BungeeCord, which looks the name up among
     * online players.
     */
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return null; }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return null; }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    @Override public TaskScheduler getScheduler() { return null; }
    /**
     * Always 0, even with players joined, unlike BungeeCord, which counts the online players.
     */
    @Override public int getOnlineCount() { return 0; }
    /**
     * Does nothing here, while BungeeCord sends the message to every online player.
     */
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
