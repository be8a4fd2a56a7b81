// Stand-in for the Bukkit API, written for this project.
package org.bukkit.command;

public class PluginCommand
extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Unlike Bukkit, checks no permission before the executor.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (this.executor.onCommand(sender, this, label, args)) {
            return true;
        }
        sender.sendMessage("/" + label);
        return false;
    }
}
