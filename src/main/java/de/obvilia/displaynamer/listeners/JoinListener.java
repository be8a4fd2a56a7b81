/*
 * Sets a joining player's chat name, tab-list name and scoreboard team prefix. It uses the same
 * per-player-then-group lookup as the refresh command, but never checks DisabledWorlds. First it
 * tells players holding displaynamer.command about a newer release, but only when
 * UpdateNotification is on and Main has recorded one.
 */
package de.obvilia.displaynamer.listeners;

import de.obvilia.displaynamer.main.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener
implements Listener {
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        FileConfiguration config = Main.getPlugin().getConfig();
        Player player = event.getPlayer();
        String group = Main.checkVault() ? Main.getPermissions().getPrimaryGroup(player) : null;
        // latestVersion stays null unless the update check in Main.onEnable found a version that
        // differs from the running one.
        if (config.getBoolean("UpdateNotification") && player.hasPermission("displaynamer.command") && Main.latestVersion != null) {
            player.sendMessage("\u00a7eDisplaynamer \u00a77\u00bb \u00a7eAn update was found! New version: \u00a76" + Main.latestVersion);
            player.sendMessage("\u00a7eDisplaynamer \u00a77\u00bb \u00a78\u00a7ohttps://www.spigotmc.org/resources/63594");
        }
        if (config.contains("players." + player.getName())) {
            player.setDisplayName(Main.getConfigText("players." + player.getName() + ".Chat", player));
            player.setPlayerListName(Main.getConfigText("players." + player.getName() + ".Tablist", player));
            Main.setSpecificScoreboardTeam(player);
            return;
        }
        if (config.contains("groups." + group)) {
            player.setDisplayName(Main.getChatPrefix(player, group));
            player.setPlayerListName(Main.getTabPrefix(player, group));
            Main.setScoreboardTeam(player, group);
            return;
        }
        // Reached only when neither a players entry nor a groups entry matched; without Vault the
        // group printed here is null.
        System.out.println("[Displaynamer] Error: The group '" + group + "' was not found in the config! Please add this group to enable custom prefix for this group.");
    }
}
