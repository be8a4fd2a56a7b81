/*
 * Handles the displaynamer command. Behind a single permission check it prints a usage summary,
 * reloads the plugin config, or reapplies the chat name, tab-list name and scoreboard team of
 * every online player. For each player it uses a per-player config entry first, then the player's
 * primary group from the permissions service. In worlds listed under DisabledWorlds it falls back
 * to the plain account name. It relies on the static helpers and the shared scoreboard in Main, so
 * Main must already be enabled.
 */
package de.obvilia.displaynamer.commands;

import de.obvilia.displaynamer.main.Main;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class DisplaynamerCommand
implements CommandExecutor {
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand, including the bare usage output, is gated by displaynamer.reload;
        // without it only the refusal message is sent.
        if (sender.hasPermission("displaynamer.reload")) {
            if (args.length == 0) {
                sender.sendMessage("\u00a7eDisplaynamer v" + Main.getPlugin().getDescription().getVersion() + " \u00a77by ExampleDev");
                sender.sendMessage("\u00a7e/displaynamer reload \u00a77Reloads the config.");
                sender.sendMessage("\u00a7e/displaynamer refresh \u00a77Refresh displaynames of all players.");
            } else if (args[0].equalsIgnoreCase("reload")) {
                Main.getPlugin().reloadConfig();
                sender.sendMessage("\u00a7eDisplaynamer \u00a77\u00bb \u00a7aConfig successfully reloaded!");
            } else if (args[0].equalsIgnoreCase("refresh")) {
                // Refresh is refused when the console sends it, yet for a player sender the loop
                // updates all online players, not only the sender.
                if (sender instanceof Player) {
                    Player player = (Player)sender;
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        this.setDisplaynameForPlayer(p);
                    }
                    player.sendMessage("\u00a7eDisplaynamer \u00a77\u00bb \u00a7aRefreshed displaynames for all players.");
                    return true;
                }
                sender.sendMessage("\u00a7cYou are not a player!");
            } else {
                // Any unrecognised first argument repeats the same usage text that is shown for no
                // arguments.
                sender.sendMessage("\u00a7eDisplaynamer v" + Main.getPlugin().getDescription().getVersion() + " \u00a77by ExampleDev");
                sender.sendMessage("\u00a7e/displaynamer reload \u00a77Reloads the config.");
                sender.sendMessage("\u00a7e/displaynamer refresh \u00a77Refresh displaynames of all players.");
            }
        } else {
            sender.sendMessage("\u00a7cYou are not allowed to do this!");
        }
        // Returns true on every path, so Bukkit never falls back to printing the command's
        // registered usage string.
        return true;
    }

    private void setDisplaynameForPlayer(Player player) {
        FileConfiguration config = Main.getPlugin().getConfig();
        // Without Vault the group is null, so the group lookup below checks the key groups.null.
        String group = Main.checkVault() ? Main.getPermissions().getPrimaryGroup(player) : null;
        List<?> disabledWorlds = config.getList("DisabledWorlds");
        if (!disabledWorlds.contains(player.getWorld().getName())) {
            // Per-player entries take priority over group entries; if neither matches, the
            // player's names and team are left as they were.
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
            // In a disabled world both names reset to the account name and the team is dropped,
            // which undoes any earlier prefix.
            player.setDisplayName(player.getName());
            player.setPlayerListName(player.getName());
            Main.removeScoreboardTeam(player);
        }
    }
}
