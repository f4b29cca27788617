/*
 * Drives the installer end to end against a loopback HTTP server that serves stubs/repo, checking
 * that install, configure, update and failed downloads leave the expected files under a fresh
 * plugins folder. Menu input comes from scripted readers or from a replaced System.in. Results are
 * compared as strings against the repository copies, or read back from the written files.
 */
package zalbevex.SpyerInstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Runs in a scratch server root (see pom.xml), against stubs/repo served on loopback. */
class InstallerTest {

	static Path repo = Paths.get(System.getProperty("basedir"), "stubs", "repo");
	static HttpServer server;

	@BeforeAll
	static void serveRepo() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build basedir.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path without its leading slash is resolved under stubs/repo, so
			// /Spyer/items.yml maps to stubs/repo/Spyer/items.yml.
			Path file = repo.resolve(exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(200, Files.size(file));
				Files.copy(file, exchange.getResponseBody());
			} else {
				// Length -1 sends the 404 with no body, which URL.openStream reports as
				// FileNotFoundException.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		// Updater holds its own copy of basedir, so both fields are pointed at this server.
		Installer.basedir = Updater.basedir = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@BeforeEach
	void newServerRoot() throws IOException {
		Path plugins = Paths.get("plugins");
		if (Files.exists(plugins)) {
			try (Stream<Path> walk = Files.walk(plugins)) {
				// Reverse order visits children before their directory, so each directory is
				// already empty when it is deleted.
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectory(plugins);
	}

	/**
	 * Feeds console lines to the menus as if they were typed.
	 */
	static BufferedReader typed(String lines) {
		return new BufferedReader(new StringReader(lines));
	}

	/**
	 * Compares each installed file under plugins with the same path in stubs/repo, naming the path
	 * on failure.
	 */
	static void assertFromRepo(String... paths) throws IOException {
		for (String path : paths)
			assertEquals(Files.readString(repo.resolve(path)), Files.readString(Paths.get("plugins", path)), path);
	}

	@Test
	void menuInstallsBothPackages() throws IOException {
		InputStream stdin = System.in;
		// The script is install, then both package names on one line, then quit to end main;
		// System.in is restored even if main throws.
		System.setIn(new ByteArrayInputStream("install\nSpyerAdmin SpyerFun\nquit\n".getBytes()));
		try {
			Installer.main(new String[0]);
		} finally {
			System.setIn(stdin);
		}
		assertFromRepo("SpyerAdmin.jar", "SpyerFun.jar", "Spyer/spyer.yml", "Spyer/SpyerAdmin.conf",
				"Spyer/script.js", "Spyer/items.yml");
	}

	@Test
	void oneActionInstallsSpyerFunAlone() throws IOException {
		// handleAction reads the package names from the reader it is given.
		Installer.handleAction(typed("SpyerFun\n"), "install");
		assertFromRepo("SpyerFun.jar", "Spyer/spyer.yml", "Spyer/items.yml");
		assertFalse(new File("plugins/SpyerAdmin.jar").exists());
	}

	@Test
	void configureSpyerFunItems() throws IOException {
		Installer.downloadSpyerFun();
		// Option 1 edits the items; the expected map after it shows 1 added, 46 set to 200 and 348
		// removed.
		ConfigureMenu.display(typed("1\nchange 46 abc\n1\nadd 1 100\nchange 46 200\nremove 348\nquit\n5\n"), null);
		SpyerFunItems items = new SpyerFunItems();
		items.load();
		assertEquals(Map.of(1, 100, 46, 200), items);
	}

	@Test
	void configureSpyerAdminIndicator() throws IOException {
		Installer.downloadSpyerAdmin();
		// Option 2 takes the indicator item and then the fired indicator item, as the asserts
		// below check.
		ConfigureMenu.display(typed("2\n50\n51\n5\n"), null);
		Properties conf = new Properties();
		try (FileReader reader = new FileReader("plugins/Spyer/SpyerAdmin.conf")) {
			conf.load(reader);
		}
		assertEquals("50", conf.getProperty("IndicatorItem"));
		assertEquals("51", conf.getProperty("IndicatorItemFired"));
	}

	@Test
	void configureScriptRepositoryWhereNoneIsSet() throws IOException {
		// Only the folder exists, so there is no repo.conf until option 3 writes one.
		new File("plugins/Spyer").mkdir();
		ConfigureMenu.display(typed("3\nhttp://scripts.example/\n5\n"), null);
		assertEquals("http://scripts.example/", Updater.getRepo());
	}

	@Test
	void patchEssentials() throws IOException {
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream("plugins/Essentials.jar"))) {
			jar.putNextEntry(new JarEntry("Essentials.class"));
			jar.write("code".getBytes());
			jar.putNextEntry(new JarEntry("plugin.yml"));
			jar.write(("name: Essentials\ncommands:\n  list:\n    description: Lists players.\n    usage: /list\n"
					+ "    aliases: [who]\n  msg:\n    description: Messages a player.\n    usage: /msg\n"
					+ "    aliases: [tell]\n  home:\n    description: Teleports home.\n").getBytes());
		}
		// Only the home command is expected to survive option 4, and the class entry must come
		// through unchanged.
		ConfigureMenu.display(typed("4\n5\n"), null);
		try (JarFile jar = new JarFile("plugins/Essentials.jar")) {
			assertEquals("name: Essentials\ncommands:\n  home:\n    description: Teleports home.",
					new String(jar.getInputStream(jar.getJarEntry("plugin.yml")).readAllBytes()));
			assertEquals("code", new String(jar.getInputStream(jar.getJarEntry("Essentials.class")).readAllBytes()));
		}
	}

	@Test
	void updateRefreshesInstalledPackagesOnly() throws IOException {
		// A stale SpyerAdmin.jar marks that package as installed, and its content must be
		// replaced.
		Files.writeString(Paths.get("plugins/SpyerAdmin.jar"), "old");
		Installer.handleAction(typed(""), "update");
		assertFromRepo("SpyerAdmin.jar", "Spyer/script.js", "Spyer/tree.yml");
		assertFalse(new File("plugins/SpyerFun.jar").exists());
	}

	@Test
	void failedDownloadsWriteNothing() throws IOException {
		assertThrows(FileNotFoundException.class,
				() -> Updater.download(Installer.basedir + "Missing.jar", "plugins/Missing.jar"));
		// Port 1 refuses the connection, an IOException that download prints instead of throwing.
		Updater.download("http://127.0.0.1:1/SpyerFun.jar", "plugins/SpyerFun.jar");
		assertFalse(new File("plugins/Missing.jar").exists());
		assertFalse(new File("plugins/SpyerFun.jar").exists());
	}
}
