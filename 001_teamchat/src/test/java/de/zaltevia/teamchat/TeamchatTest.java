package de.zaltevia.teamchat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.md_5.bungee.BungeeCord;

/**
 * Runs the jar in the stand-in proxy as the README does, with a writer (alice), a reader (bob) and
 * carl, who has no permission, and checks what each of them and the console receive.
 */
public class TeamchatTest {

    /**
     * The plugin.jar system property names the built jar, and its folder is the plugins folder
     * handed to the proxy.
     */
    private static final File PLUGINS = new File(System.getProperty("plugin.jar")).getParentFile();
    private static final Path CONFIG = PLUGINS.toPath().resolve("Teamchat/config.yml");
    private static final String PREFIX = "§8[§bTeamChat§8] ";

    @Before
    @After
    public void clearDataFolder() throws Exception {
        Files.deleteIfExists(CONFIG);
    }

    /**
     * Closing standard input ends the proxy's read loop, which disables the plug-in; readAllBytes
     * returns once the process closes its output. Errors go to the test's own stderr, so they
     * never enter the compared text.
     */
    private static String run(String lines) throws Exception {
        String host = new File(BungeeCord.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", host, PLUGINS.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream in = proxy.getOutputStream()) {
            in.write(("join alice lobby teamchat.write\njoin bob survival teamchat.read\njoin carl lobby\n" + lines).getBytes(UTF_8));
        }
        return new String(proxy.getInputStream().readAllBytes(), UTF_8);
    }

    private static String team(String text, String... receivers) {
        String lines = "";
        for (String receiver : receivers) {
            // alice's messages carry her server lobby, and each line ends in a space before the
            // newline; for example, team("hi", "alice", "bob") gives two such lines, first for
            // alice, then for bob.
            lines += "[" + receiver + "] " + PREFIX + "§7alice §8(§elobby§8)§7: §f" + text + " \n";
        }
        return lines;
    }

    @Test
    public void enableWritesConfigAndCommandReachesReadersAndConsole() throws Exception {
        assertEquals(team("hi all", "alice", "bob", "console") + "[alice] " + PREFIX + "§cUse /teamchat <message>\n"
                + "[console] " + PREFIX + "§cPlayers only.\n[carl] " + PREFIX + "§cNo permission.\n",
                run("alice /teamchat hi all\nalice /teamchat\nconsole teamchat hi\ncarl /teamchat hi\n"));
    }

    @Test
    public void chatShortcut() throws Exception {
        // carl lacks permission, and @hi has no space after the @, so both lines pass through as
        // plain chat.
        assertEquals(team("hi", "alice", "bob", "console") + "[alice] " + PREFIX + "§cUse @ <message>\n[chat] carl: @ hi\n[chat] alice: @hi\n",
                run("alice @ hi\nalice @\ncarl @ hi\nalice @hi\n"));
    }

    @Test
    public void languageAndConsoleCopyFollowTheConfig() throws Exception {
        // This empty run only lets onEnable write the default config, which is then edited: the
        // German language gives the Nutze reply, and console: false drops the console copy.
        run("");
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("language: en", "language: de").replace("console: true", "console: false"));
        assertEquals(team("hallo", "alice", "bob") + "[alice] " + PREFIX + "§cNutze /teamchat <Nachricht>\n",
                run("alice /teamchat hallo\nalice /teamchat\n"));
    }
}
