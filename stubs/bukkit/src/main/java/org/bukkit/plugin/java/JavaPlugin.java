package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server API: the base class of a plug-in, and its loading from a jar.
 */
public abstract class JavaPlugin {

    private URLClassLoader loader;
    private PluginDescriptionFile description;
    private File dataFolder;
    private YamlConfiguration config;
    private final Map<String, Command> commands = new HashMap<>();

    /** Loads the jar's plug-in by its plugin.yml; the data folder is plugins/NAME/ beside the jar. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.loader = loader;
        plugin.description = new PluginDescriptionFile(yml);
        plugin.dataFolder = new File(jar.getAbsoluteFile().getParentFile(), "plugins/" + yml.get("name"));
        for (String name : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
            plugin.commands.put(name, new Command());
        }
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Writes the jar's config.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /** The command if plugin.yml declares it, else null. */
    public Command getCommand(String name) {
        return commands.get(name);
    }
}
