/*
 * Holds SpyerFun item ids mapped to times, read from and written to items.yml in the working
 * directory's plugins/Spyer folder by load and dump.
 */
package zalbevex.SpyerInstaller;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * SpyerFun item id to time in milliseconds, kept in plugins/Spyer/items.yml.
 */
public class SpyerFunItems extends HashMap<Integer, Integer> {

	public void load() throws IOException {
		FileReader reader = new FileReader("plugins" + Updater.sep + "Spyer"
				+ Updater.sep + "items.yml");
		Object object = new Yaml(new SafeConstructor()).load(reader);
		reader.close();
		try {
			@SuppressWarnings("unchecked")
			Map<Integer, Integer> items = (Map<Integer, Integer>) object;
			// A document that is not a mapping fails the cast and keeps the old entries; an empty
			// document clears them, and then putAll fails on null.
			this.clear();
			this.putAll(items);
		} catch (Exception e) {
			System.out
					.println("Error: could not fetch settings from YAML document (items.yml). Make sure it is correct.");
		}
	}

	public void dump() throws IOException {
		FileWriter writer = new FileWriter("plugins" + Updater.sep + "Spyer"
				+ Updater.sep + "items.yml");
		// Dumps this map itself, so the file holds exactly the current entries.
		new Yaml().dump(this, writer);
		writer.close();
	}
}
