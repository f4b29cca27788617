/*
 * Holds a map from string keys to string lists that mirrors plugins/Spyer/tree.yml. load first
 * calls Updater.download with a path under Updater.basedir and that local file, then parses the
 * file and replaces the map's contents. dump serialises the map with SnakeYAML, writes it to the
 * same file and echoes it to standard output.
 */
package zalbevex.SpyerInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class FileTree extends HashMap<String, ArrayList<String>> {

	private static final long serialVersionUID = -4885769778515311370L;

	public void dump() {
		Yaml yaml = new Yaml();
		String out = yaml.dump(this);
		try {
			PrintWriter pw = new PrintWriter(new FileWriter("plugins"
					+ Updater.sep + "Spyer" + Updater.sep + "tree.yml"));
			pw.print(out);
			System.out.println(out);
			pw.close();
		} catch (IOException e) {
			System.out.println("IO Exception, could not save spyer data. \n"
					+ e.getMessage());
		}
	}

	public void load() {
		try {
			Updater.download(Updater.basedir + "Spyer" + "/" + "tree.yml",
					"plugins" + Updater.sep + "Spyer" + Updater.sep
							+ "tree.yml");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		File file = new File("plugins" + Updater.sep + "Spyer" + Updater.sep
				+ "tree.yml");
		StringBuffer contents = new StringBuffer();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(file));
			String text = null;
			// repeat until all lines are read
			while ((text = reader.readLine()) != null) {
				contents.append(text).append(
						System.getProperty("line.separator"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// SafeConstructor limits parsing to standard YAML types, so a top-level mapping comes back
		// as a HashMap subtype and sequences as ArrayLists.
		Yaml yaml = new Yaml(new SafeConstructor());
		Object object = yaml.load(contents.toString());
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, ArrayList<String>> loadedTree = (HashMap<String, ArrayList<String>>) object;

			// The cast does not check element types. An empty file parses to null: clear has then
			// already run, keySet throws, and the map is left empty with the error printed. A
			// document that is not a mapping fails the cast first and leaves the map unchanged.
			this.clear();
			Set<String> keySet = loadedTree.keySet();
			for (String cur : keySet) {
				this.put(cur, loadedTree.get(cur));
			}

		} catch (Exception e) {
			System.out
					.println("Error: could not fetch settings from YAML document (items.yml). Make sure it is correct.");
		}
	}
}
