package de.zaltevia.teamchat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the plug-in's jar in the stand-in Bukkit server on typed lines and checks what every player
 * and the console receive. The update request is answered here, never by the network.
 */
public class TeamchatTest {

    private static final String JAR = System.getProperty("plugin.jar");
    /**
     * The stub puts the data folder at plugins/NAME beside the jar, so this is where the plug-in
     * writes its config.
     */
    private static final Path CONFIG = Path.of(JAR).resolveSibling("plugins/Teamchat/config.yml");
    private static final String PREFIX = "§8[§bTeamChat§8] ";
    /**
     * Every run's output begins with this console line, even an empty run.
     */
    private static final String LOADED = "[console] " + PREFIX + "§bVersion v1.0 by Zaltevia was loaded.\n";
    /**
     * alice may also reload; bob, below, may not, which the reload and tab completion tests depend
     * on.
     */
    private static final String ALICE = "join alice teamchat.write teamchat.login teamchat.logout teamchat.reload\n";
    private static final String BOB = "join bob teamchat.read teamchat.login teamchat.logout\n";
    /** The version the update address answers with; null makes the request fail. */
    private static String latest;

    /**
     * The JVM accepts a URL stream handler factory only once, so it is set in a BeforeClass
     * method. Returning null for other protocols leaves their default handlers in place.
     */
    @BeforeClass
    public static void answerUpdateRequests() {
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // A null latest makes the connection fail, and the tests expect no update notice
                // then.
                if (latest == null) {
                    throw new IOException("no answer");
                }
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        return lines(latest);
                    }
                };
            }
        });
    }

    @Before
    @After
    public void clearDataFolder() throws IOException {
        // Resetting latest keeps one test's update answer from reaching the next test.
        latest = null;
        Files.deleteIfExists(CONFIG);
        // Both files are deleted, so nothing a run saves reaches the next test.
        Files.deleteIfExists(CONFIG.resolveSibling("players.yml"));
    }

    /**
     * Standard output must be replaced before Bukkit.main runs, because the stub wraps System.out
     * when main starts. It is restored in finally even when main throws. System.in is not
     * restored, since every call sets it again.
     */
    private static String run(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setIn(input);
        System.setOut(new PrintStream(output, true, UTF_8));
        try {
            Bukkit.main(new String[] {JAR});
        } finally {
            System.setOut(out);
        }
        return output.toString(UTF_8);
    }

    private static InputStream lines(String lines) {
        return new ByteArrayInputStream(lines.getBytes(UTF_8));
    }

    private static String run(String lines) throws Exception {
        return run(lines(lines));
    }

    /**
     * Unlike the proxy tests, the receivers are passed in, so a line missing for a logged-out
     * player can be expected.
     */
    private static String team(String writer, String text, String... receivers) {
        String lines = "";
        for (String receiver : receivers) {
            lines += "[" + receiver + "] " + PREFIX + "§7" + writer + "§8: §f" + text + " \n";
        }
        return lines;
    }

    private static String reply(String receiver, String text) {
        return "[" + receiver + "] " + PREFIX + text + "\n";
    }

    @Test
    public void enableAndUpdateNoticeOnlyForAnotherVersion() throws Exception {
        assertEquals(LOADED, run(""));
        latest = "1.1";
        // latest 1.1 differs from the loaded v1.0 and gives the notice, which uses a different
        // prefix spelling; latest 1.0 matches and gives none.
        assertEquals(LOADED + "[console] §8[§bTeamchat§8] §cAn update is available! 1.1\n", run(""));
        latest = "1.0";
        assertEquals(LOADED, run(""));
    }

    @Test
    public void commandReachesReadersAndConsole() throws Exception {
        // bob can only read, so his /teamchat hi gets No permission. The console's yo reaches all
        // three readers.
        assertEquals(LOADED + team("alice", "hi all", "alice", "bob", "console") + team("console", "yo", "alice", "bob", "console")
                + reply("bob", "§cNo permission.") + reply("alice", "§cUse /teamchat <message>"),
                run(ALICE + BOB + "join carl\nalice /teamchat hi all\nconsole teamchat yo\nbob /teamchat hi\nalice /teamchat\n"));
    }

    @Test
    public void chatShortcut() throws Exception {
        // After the logout, both the @ shortcut and /teamchat give the same Log in first reply,
        // hence repeat(2).
        assertEquals(LOADED + team("alice", "hi", "alice", "bob", "console") + reply("alice", "§cUse @ <message>")
                + "[chat] bob: @ hi\n[chat] alice: @hi\n" + reply("alice", "§aLogged out.")
                + reply("alice", "§cLog in first: /teamchat login").repeat(2),
                run(ALICE + BOB + "alice @ hi\nalice @\nbob @ hi\nalice @hi\nalice /teamchat logout\nalice @ hi\nalice /teamchat hi\n"));
    }

    @Test
    public void logoutAndLogin() throws Exception {
        // The [bob] /teamchat and [carl] /teamchat lines are the stub's echo for a command that
        // returned false. They follow Already logged out, Already logged in and No permission, but
        // not the console's Players only.
        assertEquals(LOADED + reply("bob", "§aLogged out.") + team("alice", "one", "alice", "console")
                + reply("bob", "§cAlready logged out.") + "[bob] /teamchat\n" + reply("bob", "§aLogged in.")
                + reply("bob", "§cAlready logged in.") + "[bob] /teamchat\n" + team("alice", "two", "alice", "bob", "console")
                + reply("carl", "§cNo permission.") + "[carl] /teamchat\n" + reply("console", "§cPlayers only."),
                run(ALICE + BOB + "join carl\nbob /teamchat logout\nalice /teamchat one\nbob /teamchat logout\nbob /teamchat login\n"
                        + "bob /teamchat login\nalice /teamchat two\ncarl /teamchat logout\nconsole teamchat login\n"));
    }

    @Test
    public void logoutKeptAcrossRestartQuitAndJoin() throws Exception {
        // bob logs out in a first run. In the second run, he stays out of the team after a fresh
        // join, and again after quitting and rejoining.
        run(ALICE + BOB + "bob /teamchat logout\n");
        assertEquals(LOADED + team("alice", "one", "alice", "console") + team("alice", "two", "alice", "console"),
                run(ALICE + BOB + "alice /teamchat one\nquit bob\n" + BOB + "alice /teamchat two\n"));
    }

    @Test
    public void reloadRereadsTheConfig() throws Exception {
        run("");
        // The config is edited once the server has read the joins.
        InputStream editThenReload = new InputStream() {
            private InputStream rest;

            @Override
            public int read() throws IOException {
                if (rest == null) {
                    Files.writeString(CONFIG, Files.readString(CONFIG).replace("'@'", "'#TC'").replace("console: true", "console: false"));
                    rest = lines("alice /teamchat reload\nalice #tc hi\nalice @ hi\nbob /teamchat reload\n");
                }
                return rest.read();
            }
        };
        // alice's #tc hi reaches only alice and bob, so the trigger matches whatever its case. The
        // old @ now goes out as chat, and bob lacks the reload permission.
        assertEquals(LOADED + reply("alice", "§aReloaded.") + team("alice", "hi", "alice", "bob")
                + "[chat] alice: @ hi\n" + reply("bob", "§cNo permission.") + "[bob] /teamchat\n",
                run(new SequenceInputStream(lines(ALICE + BOB), editThenReload)));
    }

    @Test
    public void tabCompletionOffersPermittedSubcommands() throws Exception {
        // Each line ends in a space, so the stub passes one empty argument. alice is offered
        // reload, and bob is not.
        assertEquals(LOADED + "[tab] login logout reload\n[tab] login logout\n", run(ALICE + BOB + "tab alice /teamchat \ntab bob /teamchat \n"));
    }
}
