// Stand-in for the Bukkit API, written for this project.
package org.bukkit;

import java.util.Collection;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Declares only a few methods; Bukkit's Server interface has many more.
 */
public interface Server {
    ServicesManager getServicesManager();

    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    ScoreboardManager getScoreboardManager();

    BukkitScheduler getScheduler();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    ConsoleCommandSender getConsoleSender();
}
