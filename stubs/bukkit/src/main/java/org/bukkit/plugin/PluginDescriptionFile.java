package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bukkit server API: the content of a plug-in's plugin.yml.
 */
public class PluginDescriptionFile {

    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) {
        this.yml = yml;
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        return (List<String>) yml.get("authors");
    }
}
