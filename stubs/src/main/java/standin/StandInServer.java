// Stand-in for a Bukkit server (the host), written for this project: loads a plug-in and drives it from a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Arguments: the plug-in jar (or classes folder), then "Vault" and "PlaceholderAPI" for the
 * stand-in plug-ins that are present. Console lines: join NAME GROUP WORLD [PERMISSION ...],
 * world NAME WORLD, chat NAME TEXT, cmd NAME COMMAND LINE, quit NAME, list, stop; any other line
 * is a console command.
 */
public class StandInServer
implements Server, PluginManager, ServicesManager, ScoreboardManager, BukkitScheduler, ConsoleCommandSender {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private JavaPlugin plugin;
    private int tasks;

    public static void main(String[] args) throws Exception {
        new StandInServer().run(args);
    }

    private void run(String[] args) throws Exception {
        Bukkit.setServer(this);
        for (String name : Arrays.asList(args).subList(1, args.length)) {
            this.plugins.put(name, new Plugin() {});
        }
        ClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader());
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        this.plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
        this.plugin.init(description);
        this.plugins.put(description.getName(), this.plugin);
        this.thread.submit(safely(this.plugin::onEnable)).get();
        System.out.println("Enabled " + description.getName() + " v" + description.getVersion());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line : (Iterable<String>) console.lines()::iterator) {
            if (line.equals("stop")) {
                break;
            }
            this.thread.submit(safely(() -> this.handle(line))).get();
        }
        this.thread.shutdownNow();
    }

    private static Runnable safely(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        StandInPlayer player = this.players.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
        case "join":
            String[] all = line.split(" ");
            player = new StandInPlayer(all[1], all[2], all[3], Arrays.asList(all).subList(4, all.length));
            this.players.put(player.name, player);
            this.callEvent(new PlayerJoinEvent(player));
            break;
        case "world":
            player.world = words[2];
            this.callEvent(new PlayerChangedWorldEvent(player));
            break;
        case "chat":
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, words[2]);
            this.callEvent(chat);
            System.out.println("[chat] " + String.format(chat.getFormat(), player.displayName, chat.getMessage()));
            break;
        case "cmd":
            this.dispatchCommand(player, words[2]);
            break;
        case "quit":
            this.callEvent(new PlayerQuitEvent(player));
            this.players.remove(player.name);
            break;
        case "list":
            for (StandInPlayer online : this.players.values()) {
                String tag = "-";
                if (online.scoreboard != null) {
                    for (StandInScoreboard.StandInTeam team : online.scoreboard.teams.values()) {
                        tag = team.members.contains(online) ? team.prefix : tag;
                    }
                }
                System.out.println(online.name + " display=" + online.displayName + " list=" + online.listName + " tag=" + tag + " world=" + online.world);
            }
            break;
        default:
            this.dispatchCommand(this, line);
        }
    }

    private void callEvent(Object event) {
        for (Listener listener : this.listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = this.plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        this.listeners.add(listener);
    }

    public boolean isPluginEnabled(String name) {
        return this.plugins.containsKey(name);
    }

    public Plugin getPlugin(String name) {
        return this.plugins.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        if (service != Permission.class || !this.plugins.containsKey("Vault")) {
            return null;
        }
        return (RegisteredServiceProvider<T>) new RegisteredServiceProvider<Permission>(new Permission() {
            public String getPrimaryGroup(Player player) {
                return ((StandInPlayer) player).group;
            }
        });
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        this.thread.schedule(safely(task), delay * 50, TimeUnit.MILLISECONDS);
        return ++this.tasks;
    }

    public Scoreboard getNewScoreboard() {
        return new StandInScoreboard();
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return this.players.values();
    }

    public ScoreboardManager getScoreboardManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    public void sendMessage(String message) {
        System.out.println(message);
    }

    public boolean hasPermission(String name) {
        return true;
    }

    static class StandInPlayer
    implements Player {
        final String name;
        final String group;
        final List<String> permissions;
        String world;
        String displayName;
        String listName;
        StandInScoreboard scoreboard;

        StandInPlayer(String name, String group, String world, List<String> permissions) {
            this.name = this.displayName = this.listName = name;
            this.group = group;
            this.world = world;
            this.permissions = permissions;
        }

        public String getName() {
            return this.name;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public void setDisplayName(String name) {
            this.displayName = name;
        }

        public void setPlayerListName(String name) {
            this.listName = name;
        }

        public World getWorld() {
            return this.world::toString;
        }

        public void setScoreboard(Scoreboard scoreboard) {
            this.scoreboard = (StandInScoreboard) scoreboard;
        }

        public void sendMessage(String message) {
            System.out.println("[to " + this.name + "] " + message);
        }

        public boolean hasPermission(String name) {
            return this.permissions.contains(name);
        }
    }

    static class StandInScoreboard
    implements Scoreboard {
        final Map<String, StandInTeam> teams = new HashMap<>();

        public Team getTeam(String name) {
            return this.teams.get(name);
        }

        public Team registerNewTeam(String name) {
            this.teams.put(name, new StandInTeam());
            return this.teams.get(name);
        }

        class StandInTeam
        implements Team {
            final Set<OfflinePlayer> members = new HashSet<>();
            String prefix;

            public void setPrefix(String prefix) {
                this.prefix = prefix;
            }

            public void addPlayer(OfflinePlayer player) {
                this.members.add(player);
            }

            public void unregister() {
                StandInScoreboard.this.teams.values().remove(this);
            }
        }
    }
}
