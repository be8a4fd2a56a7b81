/*
 * Plugin entry point that wires up the listeners and the command, holds the shared state they use,
 * and supplies text and scoreboard helpers. onEnable stores the instance, writes the default
 * config, looks up the Vault permission provider, registers everything, creates one shared
 * scoreboard and runs an update check. getConfigText turns a config path into coloured text with
 * placeholders filled in. The team helpers keep one team per player name on the shared scoreboard,
 * with a prefix taken from a TagColor entry.
 */
package de.obvilia.displaynamer.main;

import de.obvilia.displaynamer.commands.DisplaynamerCommand;
import de.obvilia.displaynamer.listeners.JoinListener;
import de.obvilia.displaynamer.listeners.LeaveListener;
import de.obvilia.displaynamer.listeners.PlayerChatListener;
import de.obvilia.displaynamer.listeners.WorldChangeListener;
import de.obvilia.displaynamer.utils.Updater;

import java.io.File;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

public class Main
extends JavaPlugin
implements Listener {
    /**
     * Set at the very start of onEnable; getPlugin returns null before that.
     */
    private static Main plugin;
    /**
     * Stays null when Vault is absent, because setupPermissions is only called after checkVault
     * succeeds.
     */
    private static Permission perms;
    /**
     * One scoreboard created in onEnable and assigned to every player who gets a team, so those
     * players share one set of teams.
     */
    private static Scoreboard sb;
    public static String latestVersion;

    public void onEnable() {
        plugin = this;
        this.saveDefaultConfig();
        if (!Main.checkVault()) {
            System.out.println("[Displaynamer] Error: Vault is not installed! You need Vault to use this plugin.");
        } else {
            this.setupPermissions();
            System.out.println("[Displaynamer] Found Vault!");
        }
        if (Main.checkPAPI()) {
            System.out.println("[Displaynamer] Found PlaceholderAPI!");
        }
        this.downloadExpansions();
        PluginManager pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new JoinListener(), this);
        pluginManager.registerEvents(new WorldChangeListener(), this);
        pluginManager.registerEvents(new PlayerChatListener(), this);
        pluginManager.registerEvents(new LeaveListener(), this);
        this.getCommand("displaynamer").setExecutor(new DisplaynamerCommand());
        sb = Bukkit.getScoreboardManager().getNewScoreboard();
        Updater updater = new Updater(this, 63594);
        try {
            // A version counts as an update only if it differs, ignoring case, from the running
            // one; any exception is logged and enabling still completes.
            if (updater.checkForUpdates() && !this.getDescription().getVersion().equalsIgnoreCase(updater.getLatestVersion())) {
                latestVersion = updater.getLatestVersion();
                this.getLogger().info("An update was found! New version: " + updater.getLatestVersion() + " download: " + updater.getResourceURL());
            }
        }
        catch (Exception e) {
            this.getLogger().warning("Could not check for updates! Stacktrace:");
            e.printStackTrace();
        }
    }

    public static Main getPlugin() {
        return plugin;
    }

    public static String getConfigText(String path, Player player) {
        FileConfiguration config = Main.getPlugin().getConfig();
        // A missing path yields an empty string rather than null. Ampersand codes are translated
        // before placeholders run, so inserted placeholder values are not colour-translated.
        String newText = ChatColor.translateAlternateColorCodes('&', config.contains(path) ? config.getString(path) : "");
        if (player != null) {
            // With PlaceholderAPI every placeholder is resolved; otherwise only the player name
            // and display name tokens are replaced by hand; a null player skips both.
            if (Main.checkPAPI()) {
                newText = PlaceholderAPI.setPlaceholders(player, newText);
            } else {
                newText = newText.replace("%player_name%", player.getName());
                newText = newText.replace("%player_displayname%", player.getDisplayName());
            }
        }
        return newText;
    }

    public static boolean checkPAPI() {
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return true;
        }
        return false;
    }

    // Fetches the PlaceholderAPI player and server expansions if missing, then reloads PlaceholderAPI
    private void downloadExpansions() {
        if (Main.checkPAPI()) {
            File playerExpansion = new File("plugins/PlaceholderAPI/expansions/Expansion-Player.jar");
            File serverExpansion = new File("plugins/PlaceholderAPI/expansions/Expansion-Server.jar");
            // If either expansion jar is missing, both downloads are requested.
            if (!playerExpansion.exists() || !serverExpansion.exists()) {
                Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable(){

                    @Override
                    public void run() {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "papi ecloud download player");
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "papi ecloud download server");
                    }
                }, 80);
                // The reload runs at tick 160, 80 ticks after the download commands were
                // dispatched, so PlaceholderAPI rescans its expansions only after they were
                // requested.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getPlugin(), new Runnable(){

                    @Override
                    public void run() {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "papi reload");
                    }
                }, 160);
            }
        }
    }

    public static boolean checkVault() {
        // Only checks that Vault is installed, whereas checkPAPI requires PlaceholderAPI to be
        // enabled.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        return true;
    }

    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = this.getServer().getServicesManager().getRegistration(Permission.class);
        perms = rsp.getProvider();
        return perms != null;
    }

    public static Permission getPermissions() {
        return perms;
    }

    public static String getChatPrefix(Player player, String group) {
        return Main.getConfigText("groups." + group + ".Chat", player);
    }

    public static String getTabPrefix(Player player, String group) {
        return Main.getConfigText("groups." + group + ".Tablist", player);
    }

    public static String getTagColor(String group) {
        // Passes a null player, so placeholders in group tag colours are never resolved.
        return Main.getConfigText("groups." + group + ".TagColor", null);
    }

    public static void setScoreboardTeam(Player player, String group) {
        // Teams are keyed by player name, so a repeat call only updates the existing team's prefix
        // and membership.
        if (sb.getTeam(player.getName()) == null) {
            sb.registerNewTeam(player.getName());
        }
        sb.getTeam(player.getName()).setPrefix(Main.getTagColor(group));
        sb.getTeam(player.getName()).addPlayer(player);
        player.setScoreboard(sb);
    }

    public static void setSpecificScoreboardTeam(Player player) {
        if (sb.getTeam(player.getName()) == null) {
            sb.registerNewTeam(player.getName());
        }
        // Unlike the group variant, per-player tag colours get their placeholders resolved for
        // this player.
        sb.getTeam(player.getName()).setPrefix(Main.getConfigText("players." + player.getName() + ".TagColor", player));
        sb.getTeam(player.getName()).addPlayer(player);
        player.setScoreboard(sb);
    }

    public static void removeScoreboardTeam(Player player) {
        // Guarded because a player who never received a team, for example one with no matching
        // config, has nothing to unregister.
        if (sb.getTeam(player.getName()) != null) {
            sb.getTeam(player.getName()).unregister();
        }
    }
}
