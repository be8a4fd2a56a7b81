/*
 * Looks up the newest published version of one resource over HTTP. checkForUpdates keeps only the
 * first line of the reply, trimmed, and getLatestVersion returns that kept value, so it stays null
 * until a check has read a line. getResourceURL builds the resource's page link from the same id.
 */
package de.obvilia.displaynamer.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks Spigot for the newest version of a resource; the system property displaynamer.updateUrl
 * replaces the service's address, before the resource id.
 */
public class Updater {
    private final int resourceId;
    private String latestVersion;

    public Updater(JavaPlugin plugin, int resourceId) {
        this.resourceId = resourceId;
    }

    public boolean checkForUpdates() throws Exception {
        URL url = new URL(System.getProperty("displaynamer.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=") + this.resourceId);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
            String line = reader.readLine();
            this.latestVersion = line == null ? null : line.trim();
        }
        // An empty or missing line counts as no version. A failed connection throws before the
        // assignment and leaves the earlier value.
        return this.latestVersion != null && !this.latestVersion.isEmpty();
    }

    public String getLatestVersion() {
        return this.latestVersion;
    }

    public String getResourceURL() {
        return "https://www.spigotmc.org/resources/" + this.resourceId;
    }
}
