/*
 * Unregisters the leaving player's scoreboard team, which is named after the player, from the
 * shared scoreboard.
 */
package de.obvilia.displaynamer.listeners;

import de.obvilia.displaynamer.main.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class LeaveListener
implements Listener {
    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        Main.removeScoreboardTeam(player);
    }
}
