// Stand-in for the server API's JavaPlugin: a plugin's base class, with its plugin.yml, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

public class JavaPlugin {
    private Map<String, Object> description;
    private File configFile;
    private ConfigurationSection config;
    private final Logger logger = new Logger(null, null) {
        public void log(LogRecord record) {
            System.out.println("[" + JavaPlugin.this.getName() + "] " + record.getMessage());
        }
    };

    // The server hands in what it read from plugin.yml, and the plugin's data folder.
    public void init(Map<String, Object> description, File dataFolder) {
        this.description = description;
        this.configFile = new File(dataFolder, "config.yml");
        dataFolder.mkdirs();
    }

    public String getName() {
        return (String) description.get("name");
    }

    public Map<String, Object> getDescription() {
        return description;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try {
            // Only the file on disk is read; Bukkit's reloadConfig also sets the config.yml inside
            // the jar as defaults, so missing keys fall back to them.
            config = ConfigurationSection.loadFromString(configFile.exists() ? Files.readString(configFile.toPath()) : "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveConfig() {
        try {
            Files.writeString(configFile.toPath(), getConfig().saveToString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Copies the jar's config.yml into the data folder, only when none is there yet.
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
