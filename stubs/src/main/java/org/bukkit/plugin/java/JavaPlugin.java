// Stand-in for the Bukkit API, written for this project.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin
implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private PluginDescriptionFile description;
    private File configFile;
    private FileConfiguration config;
    /**
     * Prints records to standard output instead of passing them to the server's logger as Bukkit's
     * PluginLogger does.
     */
    private final Logger logger = new Logger(null, null) {
        public void log(LogRecord record) {
            System.out.println("[" + record.getLevel() + "] [" + JavaPlugin.this.description.getName() + "] " + record.getMessage());
        }
    };

    public final void init(PluginDescriptionFile description) {
        this.description = description;
        this.configFile = new File("plugins/" + description.getName() + "/config.yml");
    }

    public void onEnable() {
    }

    public void saveDefaultConfig() {
        if (!this.configFile.exists()) {
            this.configFile.getParentFile().mkdirs();
            try (InputStream stream = this.getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(stream, this.configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Reads only the file: Bukkit also loads the jar's config.yml as defaults, so here missing
     * keys stay null.
     */
    public FileConfiguration getConfig() {
        if (this.config == null) {
            this.reloadConfig();
        }
        return this.config;
    }

    public void reloadConfig() {
        this.config = new FileConfiguration(this.configFile);
    }

    public PluginDescriptionFile getDescription() {
        return this.description;
    }

    public PluginCommand getCommand(String name) {
        if (!this.description.getCommands().containsKey(name)) {
            return null;
        }
        return this.commands.computeIfAbsent(name, key -> new PluginCommand());
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return this.logger;
    }
}
