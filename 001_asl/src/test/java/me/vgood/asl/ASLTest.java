/*
 * Checks the ASL plug-in end to end: it loads the plug-in from target/classes into the console
 * server and compares what gets printed. setUp empties the data folder and sends standard output
 * to a buffer. start may write config.yml, then loads and enables the plug-in. run feeds console
 * lines, then returns and clears everything printed since its last call. start must come first,
 * because commands and hits go to the plug-in it loads.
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
	/**
	 * The server puts the data folder, named after the plug-in, beside the loaded path, so
	 * target/classes gives target/ASL.
	 */
	private static final Path CONFIG = Path.of("target/ASL/config.yml");
	private final PrintStream standardOut = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Server server = new Server();

	@BeforeEach
	void setUp() throws Exception {
		if (Files.exists(CONFIG.getParent()))
			Files.walk(CONFIG.getParent()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		// UTF-8 here and in run keeps the section signs of colour codes intact in the compared
		// text.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void tearDown() {
		System.setOut(standardOut);
	}

	/** Starts the part, first writing config into its data folder when it is not null. */
	private String start(String config) throws Exception {
		if (config != null) {
			Files.createDirectories(CONFIG.getParent());
			Files.writeString(CONFIG, config);
		}
		server.load(new File("target/classes"));
		return run();
	}

	private String run(String... lines) {
		for (String line : lines)
			server.run(line);
		String printed = out.toString(StandardCharsets.UTF_8);
		out.reset();
		return printed;
	}

	@Test
	void startWritesTheConfigAndRegistersTheListener() throws Exception {
		assertEquals("[ASL] v1.0 loaded successfully!\n", start(null));
		assertTrue(Files.exists(CONFIG));
		// The second hit falls on the same tick as the first, so it is cancelled.
		assertTrue(run("join a", "hit a b", "hit a b").endsWith("a hit b: cancelled\n"));
	}

	@Test
	void startWhileDisabledRegistersNothing() throws Exception {
		assertEquals("", start("asl:\n  settings:\n    enabled: false\n"));
		assertEquals("a hit b: landed\na hit b: landed\n", run("join a", "hit a b", "hit a b"));
	}

	@Test
	void hitsAreCancelledForTwentyTicksASecondOfDelay() throws Exception {
		start(null);
		assertEquals("a hit b: landed\n", run("join a", "hit a b"));
		// After 59 ticks the hit is still cancelled and after the 60th it lands, so the cooldown
		// spans sixty ticks.
		assertEquals("a hears NOTE_BASS (volume 1.0, pitch 1.0)\na: §cYou cannot attack yet.\na hit b: cancelled\n",
				run("wait 59", "hit a b"));
		assertEquals("a hit b: landed\n", run("wait 1", "hit a b"));
		assertEquals("mob hit a: landed\nmob hit a: landed\n", run("hit mob a", "hit mob a"));
	}

	@Test
	void reloadReadsTheEditedFile() throws Exception {
		start(null);
		Files.writeString(CONFIG, Files.readString(CONFIG).replace("Configuration reloaded.", "Read again."));
		assertTrue(run("asl reload").startsWith("§aRead again.\n"));
	}

	@Test
	void versionAndConfigurationAnswer() throws Exception {
		start(null);
		assertTrue(run("asl version").startsWith("§7ASL §fv1.0\n"));
		assertTrue(run("asl configuration").startsWith("§7Configuration§8:\nasl\n  settings:\n    enabled: true\n"));
	}

	@Test
	void noOrTwoArgumentsGetTheUsage() throws Exception {
		start(null);
		// The plug-in sends the first line; the server sends the second, plugin.yml's usage with
		// <command> replaced, because onCommand returned false.
		String usage = "§7Usage: §f/asl <reload|version|configuration>\n/asl <reload|version|configuration>\n";
		assertEquals(usage, run("asl"));
		assertEquals(usage, run("asl version now"));
	}

	@Test
	void eachCommandNeedsTheEverythingNodeOrItsOwn() throws Exception {
		start(null);
		run("join a", "join b", "perm b asl.*");
		// a is refused before each node is added, even while holding the nodes of earlier rounds,
		// so each node grants only its own subcommand, while b's asl.* grants all three.
		for (String[] command : new String[][] {{"rl", "asl.reload"}, {"ver", "asl.version"}, {"config", "asl.configuration"}}) {
			assertTrue(run("as a asl " + command[0]).contains(DENIED));
			assertFalse(run("as b asl " + command[0]).contains(DENIED));
			run("perm a " + command[1]);
			assertFalse(run("as a asl " + command[0]).contains(DENIED));
		}
	}

	@Test
	void updateDownloadsTheNewerVersionIntoTheUpdateFolder() throws Exception {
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
		// The Updater used here takes 9.0 from after the last v of ASL v9.0, finds it is not the
		// plug-in's 1.0, and copies the download into an update folder beside target/classes.
		start("asl:\n  settings:\n    update: true\n");
		http.stop(0);
		System.clearProperty("updater.url");
		assertEquals("new jar", Files.readString(Path.of("target/update/classes")));
	}
}
