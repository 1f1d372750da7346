package org.bukkit.configuration;

/**
 * Stand-in for the Bukkit server API: a file that is not a valid YAML configuration.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
