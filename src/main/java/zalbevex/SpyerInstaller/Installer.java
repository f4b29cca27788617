/*
 * Entry point of the command-line installer. main takes an action either from its single argument
 * or repeatedly from a prompt, and handleAction routes install, configure and update to install,
 * ConfigureMenu.display and Updater.updateAll. One BufferedReader over standard input is passed
 * down, so nested menus consume the same stream.
 */
package zalbevex.SpyerInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Installer {
	public static void main(String[] args) {
		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader input = new BufferedReader(isr);
		// With exactly one argument the action runs once and the program exits; any other argument
		// count starts the interactive loop.
		if (args.length == 1) {
			handleAction(input, args[0]);
			System.exit(0);
		} else {
			String action = "";
			while (!action.equals("quit")) {
				action = selectAction(input);
				// null means standard input has ended, so the loop stops before handleAction would
				// call equals on it.
				if (action == null)
					break;
				handleAction(input, action);
			}

		}
	}

	/**
	 * Unknown actions, including "quit" and the empty string, match no branch and do nothing.
	 */
	public static void handleAction(BufferedReader input, String action) {
		String[] args = { action };
		if (action.equals("install")) {
			try {
				install(input, args);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (action.equals("configure")) {
			ConfigureMenu.display(input, args);
		} else if (action.equals("update")) {
			try {
				Updater.updateAll();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static void prt(String arg) {
		System.out.println(arg);
	}

	public static String selectAction(BufferedReader input) {
		prt("Welcome to the Spyer installer/configurator. Please select an action:");
		prt("	install");
		prt("	configure");
		prt("	update");
		prt("	quit");
		try {
			return input.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException; handleAction ignores the empty string and the menu is
		// shown again.
		return "";
	}

	public static String sep = File.separator;

	/**
	 * The basedir system property overrides this base, which file names are appended to directly,
	 * so it needs a trailing slash.
	 */
	public static String basedir = System.getProperty("basedir",
			"http://repo.example/SpyerAdminRepos/SpyerInstaller/");

	public static void install(BufferedReader input, String[] args)
			throws IOException {
		prt("What packages do you want to install?");
		prt("	SpyerAdmin");
		prt("	SpyerFun");
		prt("Tip: you can select multiple packages, separating using space.");
		String pack = input.readLine();
		if (pack == null)
			return;
		// Names are split on single spaces and matched exactly, case included. Unknown names are
		// skipped, and a repeated name downloads again.
		String[] packs = pack.split(" ");
		for (String name : packs) {
			if (name.equals("SpyerAdmin")) {
				downloadSpyerAdmin();
			} else if (name.equals("SpyerFun")) {
				downloadSpyerFun();
			}
		}
	}

	public static void downloadSpyerAdmin() throws FileNotFoundException {
		prt("Downloading files required for SpyerAdmin...");
		Updater.download(basedir + "SpyerAdmin.jar", "plugins" + sep
				+ "SpyerAdmin.jar");
		File spyerConfDir = new File("plugins" + sep + "Spyer" + sep);
		spyerConfDir.mkdir();
		// The jar is always requested, but each config file only when it is missing, so
		// configuration already on disk is kept.
		if (!new File("plugins" + sep + "Spyer" + sep + "spyer.yml").exists())
			Updater.download(basedir + "Spyer/spyer.yml", "plugins" + sep
					+ "Spyer" + sep + "spyer.yml");
		if (!new File("plugins" + sep + "Spyer" + sep + "SpyerAdmin.conf")
				.exists())
			Updater.download(basedir + "Spyer/SpyerAdmin.conf", "plugins"
					+ sep + "Spyer" + sep + "SpyerAdmin.conf");
		if (!new File("plugins" + sep + "Spyer" + sep + "script.js").exists())
			Updater.download(basedir + "Spyer/script.js", "plugins" + sep
					+ "Spyer" + sep + "script.js");
		prt("Completed.");
	}

	public static void downloadSpyerFun() throws FileNotFoundException {
		prt("Downloading files required for SpyerFun...");
		Updater.download(basedir + "SpyerFun.jar", "plugins" + sep
				+ "SpyerFun.jar");
		if (!new File("plugins" + sep + "Spyer" + sep + "spyer.yml").exists())
			Updater.download(basedir + "Spyer/spyer.yml", "plugins" + sep
					+ "Spyer" + sep + "spyer.yml");
		if (!new File("plugins" + sep + "Spyer" + sep + "items.yml").exists())
			Updater.download(basedir + "Spyer/items.yml", "plugins" + sep
					+ "Spyer" + sep + "items.yml");
		prt("Completed.");
	}
}
