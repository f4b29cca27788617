/*
 * Copies repository files into the local plugins folder: updateAll refreshes each package whose
 * jar is already installed by downloading, from basedir, every path FileTree lists for it, and
 * getRepo reads the configured script repository.
 */
package zalbevex.SpyerInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class Updater {

	public static String sep = Installer.sep;

	/**
	 * Both fields are copied from Installer once, when this class initializes, so a later change
	 * to Installer.basedir needs this field set too, as the test does.
	 */
	public static String basedir = Installer.basedir;

	public static void download(String url, String path)
			throws FileNotFoundException {
		try {
			// The URL is opened before the file is created, so a missing remote file (rethrown) or
			// a refused connection (printed) leaves nothing on disk.
			InputStream in = new URL(url).openStream();
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			in.transferTo(out);
			out.close();
			in.close();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			System.out.println("IO Exception, could not download " + url
					+ "\n" + e.getMessage());
		}
	}

	public static String getRepo() throws IOException {
		File file = new File("plugins" + sep + "Spyer" + sep + "repo.conf");
		if (!file.exists())
			return "None set.";
		BufferedReader reader = new BufferedReader(new FileReader(file));
		// Only the first line is read; an empty file gives null.
		String repo = reader.readLine();
		reader.close();
		return repo;
	}

	public static void updateAll() throws FileNotFoundException {
		FileTree tree = new FileTree();
		tree.load();
		for (Map.Entry<String, ArrayList<String>> pack : tree.entrySet()) {
			if (!new File("plugins" + sep + pack.getKey() + ".jar").exists())
				continue;
			System.out.println("Updating " + pack.getKey() + "...");
			for (String path : pack.getValue())
				download(basedir + path, "plugins" + sep + path);
		}
		System.out.println("Update completed.");
	}
}
