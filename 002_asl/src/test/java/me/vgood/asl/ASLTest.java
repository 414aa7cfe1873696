/*
 * Checks the ASL plug-in end to end, including its toggle subcommand: it loads the plug-in from
 * target/classes into the console server and compares what it prints. setUp empties the data
 * folder and captures standard output. start may write config.yml, then loads and enables the
 * plug-in. run feeds console lines, then returns and clears the output since its last call. Tests
 * call start before run, since run's lines reach the plug-in that start loaded.
 */
package me.vgood.asl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test loads the part from target/classes through the stand-in server, with a fresh data folder. */
class ASLTest {

    private static final String DENIED = "§cYou do not have permission";
    private static final Path CONFIG = Path.of("target/ASL/config.yml");
    private final PrintStream standardOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Server server = new Server();

    @BeforeEach
    void setUp() throws Exception {
        if (Files.exists(CONFIG.getParent())) {
            // Reverse order visits files before their folders, so each folder is already empty
            // when it is deleted.
            Files.walk(CONFIG.getParent()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        System.setOut(new PrintStream(this.out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void tearDown() {
        System.setOut(this.standardOut);
    }

    /** Starts the part, first writing config into its data folder when it is not null. */
    private String start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        this.server.load(new File("target/classes"));
        return this.run();
    }

    private String run(String... lines) {
        for (String line : lines) {
            this.server.run(line);
        }
        String printed = this.out.toString(StandardCharsets.UTF_8);
        this.out.reset();
        return printed;
    }

    @Test
    void startSavesTheConfigWithItsDefaultsAndRegistersTheListener() throws Exception {
        assertEquals("[ASL] Enabled ASL v2.0\n", this.start("asl:\n  settings:\n    delay: 5\n"));
        String saved = Files.readString(CONFIG);
        // Only delay was written, yet the saved file also holds the default message, so saving
        // fills in each missing default; the & code stays raw in the file and arrives as §c in
        // messages.
        assertTrue(saved.contains("delay: 5\n") && saved.contains("message: '&cYou cannot attack yet.'"));
        assertTrue(this.run("join a", "hit a b", "hit a b").endsWith("a hit b: cancelled\n"));
    }

    @Test
    void startWhileDisabledLetsHitsPassUntilAToggle() throws Exception {
        assertEquals("", this.start("asl:\n  settings:\n    enabled: false\n"));
        assertEquals("a hit b: landed\na hit b: landed\n", this.run("join a", "hit a b", "hit a b"));
        // Toggling on from a disabled start makes the second hit cancel, so the cooldown works
        // even though hits landed before.
        assertTrue(this.run("asl toggle", "hit a b", "hit a b").endsWith("a hit b: cancelled\n"));
    }

    @Test
    void hitsAreCancelledForTheDelayInTicks() throws Exception {
        // The written sound settings come out as the floats 2.0 and 3.0. No delay is written, so
        // the default applies: the hit is cancelled after 19 ticks and lands after 20.
        this.start("asl:\n  settings:\n    sound:\n      volume: 2\n      pitch: 3\n");
        assertEquals("a hit b: landed\n", this.run("join a", "hit a b"));
        assertEquals("a hears VILLAGER_NO (volume 2.0, pitch 3.0)\na: §cYou cannot attack yet.\na hit b: cancelled\n",
                this.run("wait 19", "hit a b"));
        assertEquals("a hit b: landed\n", this.run("wait 1", "hit a b"));
        // mob never joined, so the damager is a plain entity, and its hits are not cancelled even
        // back to back.
        assertEquals("mob hit a: landed\nmob hit a: landed\n", this.run("hit mob a", "hit mob a"));
    }

    @Test
    void reloadReadsTheEditedFile() throws Exception {
        this.start(null);
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("Configuration reloaded.", "Read again."));
        assertTrue(this.run("asl reload").startsWith("§aRead again.\n"));
    }

    @Test
    void toggleFlipsAndSavesTheSettingAndHitsPassWhileOff() throws Exception {
        this.start(null);
        assertTrue(this.run("asl toggle").startsWith("§cASL disabled.\n"));
        // Toggle writes the new value to the file, not only to memory.
        assertTrue(Files.readString(CONFIG).contains("enabled: false"));
        assertEquals("a hit b: landed\na hit b: landed\n", this.run("join a", "hit a b", "hit a b"));
        // Reload first brings back the saved false, so the toggle turns it on. The check uses
        // contains because the reload's own message is printed first.
        assertTrue(this.run("asl reload", "asl toggle").contains("§aASL enabled.\n"));
        assertFalse(Files.readString(CONFIG).contains("enabled: false"));
    }

    @Test
    void versionAndConfigurationAnswer() throws Exception {
        this.start(null);
        assertTrue(this.run("asl version").startsWith("§7ASL §fv2.0\n"));
        assertTrue(this.run("asl configuration").startsWith("asl\n  settings:\n    enabled: true\n"));
    }

    @Test
    void noOrTwoArgumentsGetTheUsage() throws Exception {
        this.start(null);
        // The first line is the plug-in's own; the second is plugin.yml's usage, which the server
        // sends with <command> replaced when onCommand returns false.
        String usage = "§7Usage: §f/asl <reload|toggle|version|configuration>\n/asl <reload|toggle|version|configuration>\n";
        assertEquals(usage, this.run("asl"));
        assertEquals(usage, this.run("asl version now"));
    }

    @Test
    void eachCommandNeedsTheEverythingNodeOrItsOwn() throws Exception {
        this.start(null);
        this.run("join a", "join b", "perm b asl.*");
        // Each node is added to a only after a refusal, so holding earlier rounds' nodes never
        // opens the next subcommand, while b's asl.* opens all four.
        for (String[] command : new String[][] {{"rl", "asl.reload"}, {"tog", "asl.toggle"}, {"ver", "asl.version"}, {"config", "asl.configuration"}}) {
            assertTrue(this.run("as a asl " + command[0]).contains(DENIED));
            assertFalse(this.run("as b asl " + command[0]).contains(DENIED));
            this.run("perm a " + command[1]);
            assertFalse(this.run("as a asl " + command[0]).contains(DENIED));
        }
    }

    @Test
    void updateDownloadsTheNewerVersionIntoTheUpdateFolder() throws Exception {
        // Port 0 takes any free port. A request with a query is the update check and gets a
        // one-entry list; any other request is the download and gets the file's bytes.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getQuery() == null ? "new jar"
                    : "[{\"name\": \"ASL v9.0\", \"downloadUrl\": \"" + url + "ASL.jar\"}]").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("updater.url", url);
        Files.deleteIfExists(Path.of("target/update/classes"));
        // The Updater used here reads 9.0 after the last v of ASL v9.0, sees that it differs from
        // 2.0, and writes the download into an update folder beside target/classes.
        this.start("asl:\n  settings:\n    update: true\n");
        http.stop(0);
        System.clearProperty("updater.url");
        assertEquals("new jar", Files.readString(Path.of("target/update/classes")));
    }
}
