/*
 * Rewrites plugin.yml inside plugins/Essentials.jar so that the list and msg command blocks are
 * dropped. The constructor reads the entry through read, filters its lines, and writes the result
 * to plugin.yml in the working directory. copyToNewJar then builds Essentials.tmp from the other
 * entries plus that file. The original jar is deleted, Essentials.tmp is renamed into plugins, and
 * the temporary plugin.yml is removed.
 */
package zalbevex.SpyerInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * This class is used to patch Essentials.jar to allow SpyerAdmin list/msg chat
 * spy feature to work.
 * 
 */
public class EssentialsPatcher {

	public EssentialsPatcher() {
		System.out.println(String.CASE_INSENSITIVE_ORDER.toString());
		try {
			JarFile jar = new JarFile("plugins" + File.separator
					+ "Essentials.jar");
			System.out.println("Found jarfile.");
			JarEntry entry = jar.getJarEntry("plugin.yml");
			System.out.println("Found plugin.yml. Reading.");
			InputStream stream = jar.getInputStream(entry);
			System.out.println("Input stream opened.");

			// The regex accepts both CRLF and LF, so the split works whatever separator read
			// appended. Trailing empty strings are dropped by split.
			String[] lines = read(stream).split("\\r?\\n");
			System.out.println("File read into a string.");
			String out = "";
			for (int i = 0; i < lines.length; i++) {
				if (!lines[i].contains("list:") && !lines[i].contains("msg:")) {
					if (!lines[i].contains("r:")) {
						if (i != 0)
							out += "\n";
						out += lines[i];

					} else {
						System.out.println("Found interfearing code. Skipping.");
						i += 2;
					}

				} else {
					System.out.println("Found interfearing code. Skipping.");
					i += 3;
				}
			}
			System.out.println("Writing plugin.yml to a temporary file.");
			PrintWriter pw = new PrintWriter(new FileWriter("plugin.yml"));
			System.out.println("PrintWriter constructed.");
			pw.print(out);
			pw.close();

			System.out
					.println("PrintWriter closed. Copying files to new jar.");
			copyToNewJar(jar, new File("Essentials.tmp"), new File(
					"plugin.yml"));
			System.out.println("Completed. Deleting old Essentials jarfile.");
			(new File("plugins" + File.separator + "Essentials.jar")).delete();
			System.out.println("Deleted. Moving ");
			File tmpfile = new File("Essentials.tmp");
			File dir = new File("plugins");
			boolean success = tmpfile.renameTo(new File(dir, "Essentials.jar"));
			if (!success)
				System.out.println("Could not move Essentials.tmp!");
			else
				System.out.println("Successfully moved. Cleaning up...");
			new File("plugin.yml").delete();
			System.out
					.println("Cleaned up.\n Essentials patched, SpyerAdmin now overrides list and msg commands.");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			System.out
					.println("ERROR, an IO exception has occured! Please check if you have Essentials.jar in your plugins directory and that this patcher is located in the server root directory.");
		}
	}

	public void copyToNewJar(JarFile oldFile, File newFile, File f)
			throws IOException {

		InputStream jarIs = null;
		// Both files are opened by getName alone, so they resolve against the working directory,
		// not any parent path the File objects carry.
		FileInputStream fileIs = new FileInputStream(f.getName());
		Enumeration<JarEntry> entries = oldFile.entries();
		JarOutputStream newJarOs = new JarOutputStream(new FileOutputStream(
				newFile.getName()));

		int read;
		byte[] buffer = new byte[1024];

		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String name = entry.getName();

			// The old plugin.yml is left out so the replacement appended below is the only entry
			// with that name; a jar output stream rejects duplicate entry names.
			if (name.equals("plugin.yml")) {
				System.out.println("Found old plugin.yml. Skipping.");
				continue;
			} else {
				jarIs = oldFile.getInputStream(entry);
			}

			newJarOs.putNextEntry(entry);
			while ((read = jarIs.read(buffer)) != -1) {
				newJarOs.write(buffer, 0, read);
			}
		}

		// The edited file is appended last, under its bare name at the jar root.
		JarEntry entry = new JarEntry(f.getName());
		newJarOs.putNextEntry(entry);
		while ((read = fileIs.read(buffer)) != -1) {
			newJarOs.write(buffer, 0, read);
		}
		fileIs.close();

		newJarOs.close();
		if (jarIs != null)
			jarIs.close();
		oldFile.close();
	}

	public String read(InputStream is) throws IOException {

		StringBuilder text = new StringBuilder();
		String NL = System.getProperty("line.separator");
		Scanner scanner = new Scanner(is);

		try {
			while (scanner.hasNextLine()) {
				text.append(scanner.nextLine() + NL);
			}
		} finally {
			scanner.close();
		}
		return text.toString();
	}

}
