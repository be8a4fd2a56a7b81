// Stand-in for the Bukkit API, written for this project.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player
extends OfflinePlayer, CommandSender {
    String getName();

    String getDisplayName();

    void setDisplayName(String name);

    void setPlayerListName(String name);

    World getWorld();

    void setScoreboard(Scoreboard scoreboard);
}
