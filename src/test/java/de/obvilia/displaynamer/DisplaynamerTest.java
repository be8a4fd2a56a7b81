/*
 * Drives the plug-in end to end: each test starts StandInServer on the compiled classes folder,
 * feeds it console lines through System.in and searches what it printed. A local HTTP server
 * answers every request with the static latest string, and the displaynamer.updateUrl property
 * points update checks at it. Before each test the config under plugins is deleted so the plug-in
 * writes it again, and config() writes an edited copy first where a test needs other settings.
 * System.in, System.out, that property and latest are shared static state, so tests interfere if
 * run in parallel.
 */
package de.obvilia.displaynamer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.concurrent.Callable;
import org.junit.jupiter.api.*;
import standin.StandInServer;

class DisplaynamerTest {
    static final Path CONFIG = Path.of("plugins/Displaynamer/config.yml");
    static HttpServer versions;
    /**
     * Read by the server thread on each request, so setting it before run changes the next update
     * check's answer.
     */
    static String latest;

    @BeforeAll
    static void serveVersions() throws IOException {
        // Port 0 lets the system pick a free port, which reset reads back; backlog 0 means the
        // system default.
        versions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versions.createContext("/", exchange -> {
            // Length 0 selects chunked encoding, so the body needs no size in advance.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(latest.getBytes(UTF_8));
            exchange.close();
        });
        versions.start();
    }

    @BeforeEach
    void reset() throws IOException {
        // With no file present, the plug-in's first run copies the bundled config again, which
        // startupWritesTheConfigAndWantsVault compares.
        Files.deleteIfExists(CONFIG);
        latest = "1.0-SNAPSHOT";
        // Set every time because updateCheckIgnoresCaseAndSurvivesNoAnswer points it at port 1 to
        // make the check fail.
        System.setProperty("displaynamer.updateUrl", "http://127.0.0.1:" + versions.getAddress().getPort() + "/?resource=");
    }

    /**
     * Replaces every occurrence of from, so a from that is absent writes an unchanged copy that
     * the next run still loads instead of the default.
     */
    static Path config(String from, String to) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        return Files.writeString(CONFIG, Files.readString(Path.of("classes/config.yml")).replace(from, to));
    }

    static String run(String plugins, String input) throws Exception {
        return run(plugins, input, () -> null, "");
    }

    /**
     * The server handles each line before reading the next, so between runs once every line of
     * before is handled, provided before ends in a newline; its single read then reports end of
     * stream and input moves on to after.
     */
    static String run(String plugins, String before, Callable<?> between, String after) throws Exception {
        InputStream pause = new InputStream() {
            public int read() throws IOException {
                try {
                    between.call();
                } catch (Exception e) {
                    throw new IOException(e);
                }
                return -1;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setIn(new SequenceInputStream(new SequenceInputStream(new ByteArrayInputStream(before.getBytes(UTF_8)), pause), new ByteArrayInputStream(after.getBytes(UTF_8))));
        // Autoflush with UTF-8 keeps the capture decodable; the finally puts the real console back
        // even when the server throws.
        System.setOut(new PrintStream(out, true, UTF_8));
        try {
            // For plugins "Vault PlaceholderAPI" this gives [classes, Vault, PlaceholderAPI]; for
            // "" the trailing empty string is dropped, giving just [classes].
            StandInServer.main(("classes " + plugins).split(" "));
        } finally {
            System.setOut(console);
        }
        return out.toString(UTF_8).replace('\u00a7', '&');
    }

    static void assertPrinted(String out, String... expected) {
        for (String text : expected) {
            assertTrue(out.contains(text), () -> text + " not in:\n" + out);
        }
    }

    @Test
    void startupWritesTheConfigAndWantsVault() throws Exception {
        assertPrinted(run("", "join Notch default world\nlist\n"), "Vault is not installed!", "Notch display=&cNotch");
        assertEquals(Files.readString(Path.of("classes/config.yml")), Files.readString(CONFIG));
    }

    @Test
    void joinPrefersThePlayerEntryThenTheGroupElseLogs() throws Exception {
        config("    TagColor: '&7'\n", "");
        assertPrinted(run("Vault", "join Notch default world\njoin Steve default world\njoin Alex admin world\nlist\n"),
            "The group 'admin' was not found", "Notch display=&cNotch list=&cNotch tag=&c ", "Steve display=&7Steve list=&7Steve tag= ", "Alex display=Alex list=Alex tag=- ");
    }

    @Test
    void worldChangeClearsNamesInDisabledWorldsUnlessSwitchedOff() throws Exception {
        assertPrinted(run("Vault", "join Steve default world\nworld Steve world_nether\nlist\nworld Steve world_the_end\nlist\n"),
            "Steve display=Steve list=Steve tag=- world=world_nether", "Steve display=&7Steve list=&7Steve tag=&7 world=world_the_end");
        config("WorldChange: true", "WorldChange: false");
        assertPrinted(run("Vault", "join Steve default world\nworld Steve world_nether\nlist\n"), "Steve display=&7Steve list=&7Steve tag=&7 world=world_nether");
    }

    @Test
    void chatPutsTheLayoutBeforeTheMessageKeepingPercentSigns() throws Exception {
        // The host passes the message to String.format only as an argument, so '100%' survives
        // unless the plug-in puts it into the format.
        assertPrinted(run("Vault", "join Steve default world\nchat Steve 100% sure\n"), "[chat] &7Steve &8> &f100% sure\n");
    }

    @Test
    void quitRemovesTheTeam() throws Exception {
        assertPrinted(run("Vault", "join Steve default world\nquit Steve\njoin Steve admin world\nlist\n"), "Steve display=Steve list=Steve tag=-");
    }

    @Test
    void commandShowsTheHelpAndRefusesPlayersWithoutPermission() throws Exception {
        String out = run("Vault", "join Steve default world displaynamer.reload\njoin Alex default world\ncmd Steve displaynamer\ncmd Steve displaynamer foo\ncmd Alex displaynamer reload\n");
        // Splitting yields one more piece than there are headers, so 3 means Steve got the header
        // twice, once for each of his two commands.
        assertEquals(3, out.split("\\[to Steve\\] &eDisplaynamer v1.0-SNAPSHOT &7by ExampleDev").length);
        assertPrinted(out, "[to Alex] &cYou are not allowed to do this!");
        // '] /' would be the usage line sent to a player when the executor returns false.
        assertFalse(out.contains("] /"));
    }

    @Test
    void reloadTakesEffectOnTheNextRefresh() throws Exception {
        // The config is edited only after Steve has joined; the console reload and Steve's refresh
        // must then give the names &9.
        assertPrinted(run("Vault", "join Steve default world displaynamer.reload\n", () -> config("&7%player_name%", "&9%player_name%"), "displaynamer reload\ncmd Steve displaynamer refresh\nlist\n"),
            "Steve display=&9Steve list=&9Steve tag=&7");
    }

    @Test
    void refreshFromAPlayerSetsEveryPlayerAgainButNotFromTheConsole() throws Exception {
        // Alex, joined into world_nether, still shows &7 after the console refresh and is plain
        // only after Steve's refresh.
        assertPrinted(run("Vault", "join Steve default world displaynamer.reload\njoin Alex default world_nether\ndisplaynamer refresh\nlist\ncmd Steve displaynamer refresh\nlist\n"),
            "You are not a player!\nSteve display=&7Steve list=&7Steve tag=&7 world=world\nAlex display=&7Alex", "Alex display=Alex list=Alex tag=- world=world_nether");
    }

    @Test
    void placeholderApiAlsoFillsTheWorld() throws Exception {
        config("Chat: '&7%player_name%'", "Chat: '%player_world% %player_displayname%'");
        assertPrinted(run("Vault PlaceholderAPI", "join Steve default world\nlist\n"), "Steve display=world Steve");
        // Without PlaceholderAPI the placeholder stays as written.
        assertPrinted(run("Vault", "join Steve default world\nlist\n"), "Steve display=%player_world% Steve");
    }

    @Test
    void updateCheckTellsPermittedPlayersOfANewerVersion() throws Exception {
        latest = "2.0";
        String out = run("Vault", "join Steve default world displaynamer.command\njoin Alex default world\n");
        assertPrinted(out, "An update was found! New version: 2.0 download: https://www.spigotmc.org/resources/63594\n", "[to Steve] &eDisplaynamer &7\u00bb &eAn update was found! New version: &62.0");
        // Alex lacks displaynamer.command and must receive no message at all.
        assertFalse(out.contains("[to Alex]"));
    }

    @Test
    void updateCheckIgnoresCaseAndSurvivesNoAnswer() throws Exception {
        latest = "1.0-snapshot";
        // A version differing only in case must print no update notice.
        assertFalse(run("Vault", "join Steve default world displaynamer.command\n").contains("update"));
        System.setProperty("displaynamer.updateUrl", "http://127.0.0.1:1/?resource=");
        assertPrinted(run("Vault", ""), "Could not check for updates!", "Enabled Displaynamer");
    }

    @Test
    void missingExpansionsAreDownloadedBeforePlaceholderApiReloads() throws Exception {
        // Holds the console open for nine seconds, giving delayed tasks on the server's executor
        // time to run before end of input shuts it down.
        Callable<?> wait = () -> {
            Thread.sleep(9000);
            return null;
        };
        Path expansions = Files.createDirectories(Path.of("plugins/PlaceholderAPI/expansions"));
        Files.write(expansions.resolve("Expansion-Player.jar"), new byte[0]);
        Files.write(expansions.resolve("Expansion-Server.jar"), new byte[0]);
        assertFalse(run("Vault PlaceholderAPI", "", wait, "").contains("papi"));
        Files.delete(expansions.resolve("Expansion-Server.jar"));
        // Dropping the leading 'Unknown command: ' lets the match start inside the first line; the
        // host reports every papi command as unknown, and all three must appear in this order.
        assertPrinted(run("Vault PlaceholderAPI", "", wait, ""), "papi ecloud download player\nUnknown command: papi ecloud download server\nUnknown command: papi reload\n");
    }
}
