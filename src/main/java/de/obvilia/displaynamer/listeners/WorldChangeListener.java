/*
 * Reapplies a player's chat name, tab-list name and scoreboard team after they move to another
 * world, but only while the WorldChange config flag is true. The branches match the refresh
 * command: per-player entry first, then primary group, with a reset to the plain name in worlds
 * listed under DisabledWorlds.
 */
package de.obvilia.displaynamer.listeners;

import de.obvilia.displaynamer.main.Main;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class WorldChangeListener
implements Listener {
    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        if (Main.getPlugin().getConfig().getBoolean("WorldChange")) {
            Player player = event.getPlayer();
            FileConfiguration config = Main.getPlugin().getConfig();
            String group = Main.checkVault() ? Main.getPermissions().getPrimaryGroup(player) : null;
            List<?> disabledWorlds = config.getList("DisabledWorlds");
            // getWorld here already returns the destination world, so the disabled check applies
            // to the world just entered.
            if (!disabledWorlds.contains(player.getWorld().getName())) {
                if (config.contains("players." + player.getName())) {
                    player.setDisplayName(Main.getConfigText("players." + player.getName() + ".Chat", player));
                    player.setPlayerListName(Main.getConfigText("players." + player.getName() + ".Tablist", player));
                    Main.setSpecificScoreboardTeam(player);
                } else if (config.contains("groups." + group)) {
                    player.setDisplayName(Main.getChatPrefix(player, group));
                    player.setPlayerListName(Main.getTabPrefix(player, group));
                    Main.setScoreboardTeam(player, group);
                }
            } else {
                player.setDisplayName(player.getName());
                player.setPlayerListName(player.getName());
                Main.removeScoreboardTeam(player);
            }
        }
    }
}
