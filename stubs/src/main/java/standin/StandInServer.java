// Stand-in for a Bukkit server (the host), written for this project: loads a plug-in and drives it from a console.
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import net.milkbowl.vault.permission.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;
import org.bukkit.scoreboard.*;

public class StandInServer
implements Server, PluginManager, ServicesManager, ScoreboardManager, BukkitScheduler, ConsoleCommandSender {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInScoreboard> viewedBeforeQuit = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * onEnable, each console line and each delayed task run one at a time on this single thread;
     * with no ticks, delays are wall-clock time.
     */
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
            // A rejoining player regains the scoreboard held at quit (null on a first join),
            // whereas Bukkit gives joiners the main scoreboard.
            player.scoreboard = this.viewedBeforeQuit.get(player.name);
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
            this.viewedBeforeQuit.put(player.name, player.scoreboard);
            break;
        case "list":
            for (StandInPlayer online : this.players.values()) {
                String tag = "-";
                if (online.scoreboard != null) {
                    for (StandInScoreboard.StandInTeam team : online.scoreboard.teams.values()) {
                        tag = team.members.contains(online.name) ? team.prefix : tag;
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
                // Calls every public annotated method whose first parameter accepts the event, in
                // no set order, where Bukkit orders handlers by priority.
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
        // Looks only in the loaded plug-in's commands, so a command of any other plug-in just
        // prints Unknown command.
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

    /**
     * True for any name given on the command line, though nothing was loaded for it.
     */
    public boolean isPluginEnabled(String name) {
        return this.plugins.containsKey(name);
    }

    public Plugin getPlugin(String name) {
        return this.plugins.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // Offers only a Permission service, only when Vault is named, giving the group word of the
        // join line as primary group.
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
        // A tick counts as 50 ms; ids just count up from 1.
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

        /**
         * Replaces a team of the same name, where Bukkit throws IllegalArgumentException for a
         * name in use.
         */
        public Team registerNewTeam(String name) {
            this.teams.put(name, new StandInTeam());
            return this.teams.get(name);
        }

        class StandInTeam
        implements Team {
            final Set<String> members = new HashSet<>();
            String prefix;

            public void setPrefix(String prefix) {
                this.prefix = prefix;
            }

            public void addPlayer(OfflinePlayer player) {
                this.members.add(((Player) player).getName());
            }

            public void unregister() {
                StandInScoreboard.this.teams.values().remove(this);
            }
        }
    }
}
