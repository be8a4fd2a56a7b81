// Stand-in for the Bukkit API, written for this project.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Team {
    void setPrefix(String prefix);

    void addPlayer(OfflinePlayer player);

    void unregister();
}
