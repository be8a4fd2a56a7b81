package de.obvilia.displaynamer.listeners;

import de.obvilia.displaynamer.main.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatListener
implements Listener {
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // the message becomes part of a format string, so '%' must be escaped
        String format = Main.getConfigText("ChatLayout", player) + event.getMessage().replace("%", "%%");
        // The layout text is not escaped, so a '%' that is left in the layout is read as a format
        // specifier.
        event.setFormat(format);
    }
}
