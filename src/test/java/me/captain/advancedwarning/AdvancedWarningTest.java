package me.captain.advancedwarning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Each job through the server stand-in, as its console loads the plug-in and its players type. */
public class AdvancedWarningTest {

    /**
     * ChatColor.toString gives a section sign plus a code letter, so expected messages are built
     * from these constants rather than from literal colour text.
     */
    private static final String RED = ChatColor.RED.toString();
    private static final String GREEN = ChatColor.GREEN.toString();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;
    private aw plugin;
    private File dataFolder;

    /** Loads the plug-in in a new plugins folder, config.yml holding these lines where any are given. */
    private void start(String... configLines) throws Exception {
        // newFolder gives a new, empty directory on every call. So calling start twice in one
        // test, as the join test does, also starts from an empty warnings.db.
        File plugins = folder.newFolder();
        dataFolder = new File(plugins, "AdvancedWarning");
        // With no lines given, no config.yml exists, and the plug-in writes its own defaults.
        // Lines are written verbatim, so "AutoBan: true" and "WarningsToBan: 2" give a two-key
        // file.
        if (configLines.length > 0) {
            dataFolder.mkdirs();
            Files.write(new File(dataFolder, "config.yml").toPath(), Arrays.asList(configLines));
        }
        server = new Server(plugins);
        // The cast requires plugin.yml's main class to be aw; any other class throws
        // ClassCastException here.
        plugin = (aw) server.load();
    }

    /** What the player is sent while the console line is carried out. */
    private List<String> said(Player player, String line) {
        // Clearing first limits the result to what this one line caused. The copy keeps later
        // messages out of the returned list.
        player.getMessages().clear();
        server.console(line);
        return new ArrayList<>(player.getMessages());
    }

    /** Alice, an op online, warns Bob for "spamming chat", then "griefing". */
    private void warnBobTwice() {
        // Both lines run as Alice, so Alice must already have joined as an op. Otherwise the
        // server prints that she is not online and nothing is stored.
        server.console("Alice /warn Bob spamming chat");
        server.console("Alice /warn Bob griefing");
    }

    @Test
    public void enablingWritesDefaultConfigAndTables() throws Exception {
        start();

        assertSame(plugin, aw.getInstance());
        Map<String, Object> config = new Yaml().load(Files.readString(new File(dataFolder, "config.yml").toPath()));
        // Map equality ignores key order but not value types: WarningsToBan must load as the
        // Integer 5 and the flags as Booleans.
        assertEquals(Map.of("AutoBan", false, "WarningsToBan", 5,
                "BanMsg", "You have been banned for reaching &4%num&f out of &4%total&f allowed warnings!",
                "ShowOnLogin", true, "ShowAllOnLogin", false), config);
        List<String> tables = new ArrayList<>();
        // Reads the plug-in's SQLite file directly, so the SQLite JDBC driver must be on the test
        // class path. ORDER BY name makes the list comparable.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, "warnings.db"));
             ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        assertEquals(List.of("banned", "totalwarnings", "warnings"), tables);
    }

    @Test
    public void warnTellsBothAndStoresWarningsInOrder() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        Player bob = server.join("Bob", false);

        assertEquals(List.of(RED + "Error: No arguments!"), said(alice, "Alice /warn"));
        assertEquals(List.of(RED + "Error: No warning text specified!"), said(alice, "Alice /warn Bob"));
        // A warn without a reason stores nothing, so the total is still 0.
        assertEquals(0, (int) plugin.getTotalWarnings("Bob"));

        assertEquals(List.of(RED + "You have given Bob a warning!"), said(alice, "Alice /warn Bob spamming chat"));
        server.console("Alice /warn Bob griefing");
        String notice = RED + "You have received a warning!";
        String hint = RED + "Type /warnings to view your warnings!";
        // Bob's list was never cleared, so it holds the notice and hint pair once for each
        // warning, in order.
        assertEquals(List.of(notice, hint, notice, hint), bob.getMessages());
        assertEquals(2, (int) plugin.getTotalWarnings("Bob"));
        // Numbering starts at 1 in the order given. Every word of the reason is stored followed by
        // a space, so "spamming chat" is kept as "spamming chat ".
        assertEquals("spamming chat ", plugin.getWarning("Bob", 1));
        assertEquals("griefing ", plugin.getWarning("Bob", 2));
    }

    @Test
    public void warningsListsOwnAndAnotherPlayersInOrder() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        Player bob = server.join("Bob", true);

        assertEquals(List.of(GREEN + "You have no warnings!"), said(bob, "Bob /warnings"));
        warnBobTwice();

        assertEquals(List.of(RED + "You have 2 warnings:", RED + "  - spamming chat ", RED + "  - griefing "),
                said(bob, "Bob /warnings"));
        assertEquals(List.of(RED + "Bob has 2 warnings:", RED + "  - spamming chat ", RED + "  - griefing "),
                said(alice, "Alice /warnings Bob"));
    }

    @Test
    public void clearwarnsResetsTheTotalSoNumberingStartsAgain() throws Exception {
        start();
        Player alice = server.join("Alice", true);
        Player bob = server.join("Bob", false);
        warnBobTwice();

        // A bare /clearwarns is refused and the count stays at 2.
        assertEquals(List.of(RED + "Error: No arguments!"), said(alice, "Alice /clearwarns"));
        assertEquals(2, (int) plugin.getTotalWarnings("Bob"));

        assertEquals(List.of(GREEN + "You have cleared Bob's warnings!"), said(alice, "Alice /clearwarns Bob"));
        // Only the last message is checked, because Bob's list still holds the notices from both
        // warnings.
        assertEquals(GREEN + "Your warnings have been cleared!", bob.getMessages().get(bob.getMessages().size() - 1));
        assertEquals(0, (int) plugin.getTotalWarnings("Bob"));

        // After clearing, the total is 0, so the next warning is stored as number 1.
        server.console("Alice /warn Bob again");
        assertEquals(1, (int) plugin.getTotalWarnings("Bob"));
        assertEquals("again ", plugin.getWarning("Bob", 1));
    }

    @Test
    public void autoBanBansAndKicksAtTheThresholdAndOnEveryJoin() throws Exception {
        // With a threshold of 2, the first warning leaves Bob at 1 and unbanned, and the second
        // one reaches 2.
        start("AutoBan: true", "WarningsToBan: 2");
        server.join("Alice", true);
        Player bob = server.join("Bob", false);

        server.console("Alice /warn Bob spamming chat");
        assertFalse(plugin.isBanned("Bob"));
        assertNull(bob.getKickReason());

        server.console("Alice /warn Bob griefing");
        assertTrue(plugin.isBanned("Bob"));
        assertEquals("You have been banned for reaching \u00a742\u00a7f out of \u00a742\u00a7f allowed warnings!", bob.getKickReason());
        assertNull(server.getPlayer("Bob"));

        // Bob is offline, but the warning is still stored, bringing him to 3. His rejoin is then
        // kicked with "3 out of 2".
        server.console("Alice /warn Bob cheating");
        Player rejoined = server.join("Bob", false);
        assertEquals("You have been banned for reaching \u00a743\u00a7f out of \u00a742\u00a7f allowed warnings!", rejoined.getKickReason());
        assertNull(server.getPlayer("Bob"));
    }

    @Test
    public void withoutAutoBanTheThresholdNeitherBansNorKicks() throws Exception {
        // AutoBan is left to the plug-in's default, which the first test shows is written as
        // false.
        start("WarningsToBan: 2");
        server.join("Alice", true);
        Player bob = server.join("Bob", false);

        warnBobTwice();

        assertFalse(plugin.isBanned("Bob"));
        assertNull(bob.getKickReason());
        assertNotNull(server.getPlayer("Bob"));
    }

    @Test
    public void joinShowsTheCountOrTheWholeList() throws Exception {
        // The loop runs the whole scenario twice. Because start makes a fresh folder each pass,
        // Bob has 2 warnings both times, not 4.
        for (boolean all : new boolean[] {false, true}) {
            start("ShowAllOnLogin: " + all);
            server.join("Alice", true);
            warnBobTwice();

            List<String> expected = all
                    ? List.of(RED + "You have 2 warning(s)!", RED + "Your warnings are:", RED + "  - spamming chat ", RED + "  - griefing ")
                    : List.of(RED + "You have 2 warning(s)!");
            // Bob joins only after being warned, so his list holds just the join messages. Carl
            // has no warnings and is sent nothing.
            assertEquals(expected, server.join("Bob", false).getMessages());
            assertEquals(List.of(), server.join("Carl", false).getMessages());
        }
    }

    @Test
    public void nonOpsAndTheConsoleAreRefusedAndChangeNothing() throws Exception {
        start();
        server.join("Alice", true);
        Player carl = server.join("Carl", false);
        server.console("Alice /warn Bob spamming chat");

        assertEquals(List.of(RED + "You don't have permission to use /warn!"), said(carl, "Carl /warn Bob griefing"));
        assertEquals(List.of(RED + "You don't have permission to use /warnings!"), said(carl, "Carl /warnings Bob"));
        assertEquals(List.of(RED + "You don't have permission to clear warnings!"), said(carl, "Carl /clearwarns Bob"));

        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            server.console("/warn Bob griefing");
            server.console("/clearwarns Bob");
        } finally {
            System.setOut(out);
        }
        // Each refusal ends with the platform line separator because it is printed with println.
        String refusal = "[AdvancedWarning] Console not supported. SORRY IM LAZY MAYBE NEXT TIME!" + System.lineSeparator();
        assertEquals(refusal + refusal, console.toString());
        // Alice's single earlier warning is still the only one.
        assertEquals(1, (int) plugin.getTotalWarnings("Bob"));
        assertEquals("spamming chat ", plugin.getWarning("Bob", 1));
    }
}
