/*
 * Runs the text-mode configuration menu. display reads a node number from the shared reader and
 * hands the same reader to an editor for SpyerFun items, the SpyerAdmin indicator properties, the
 * repository file, or the Essentials patch. Each editor reads further lines and writes its result
 * back under plugins/Spyer before control returns to the node menu.
 */
package zalbevex.SpyerInstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

public class ConfigureMenu {

	public static void prt(String arg) {
		System.out.println(arg);
	}

	/**
	 * Loops until the user enters 5 or input ends. Unrecognised text just redraws the menu, and
	 * IOExceptions from the editors are printed without leaving the loop.
	 */
	public static void display(BufferedReader input, String[] args)
			throws NullPointerException {
		String choice = "";
		while (!choice.equals("5")) {
			prt("Please select the node to configure(enter the number):");
			prt("1) SpyerFun items");
			prt("2) SpyerAdmin indicator");
			prt("3) SpyerAdmin script reposiotry");
			prt("4) Patch plugins");
			prt("5) Quit");
			try {
				choice = input.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// readLine returns null at end of input; without this check, choice.equals would throw
			// on the next line.
			if (choice == null)
				break;
			if (choice.equals("1")) {
				try {
					changeSpyerFunItems(input);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					prt("Item ids and times must be whole numbers.");
				}
			}
			if (choice.equals("2")) {
				try {
					changeSpyerAdminIndicator(input);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (choice.equals("3")) {
				try {
					changeSpyerAdminRepo(input);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (choice.equals("4")) {
				new Patcher();
			}
		}

	}

	/**
	 * Loads the item table once, then applies each command to it and calls dump after every add,
	 * change and remove, rather than once at quit.
	 */
	public static void changeSpyerFunItems(BufferedReader input)
			throws IOException, NullPointerException {
		prt("Opening config file...");
		SpyerFunItems sfi = new SpyerFunItems();
		prt("Loading...");
		sfi.load();
		prt("Loaded.");

		String in = "";
		while (!in.equals("quit")) {
			prt("Commands:");
			prt("	add [item id] [time] - adds item id and time, in miliseconds");
			prt("	remove [item id] - removes the specified item");
			prt("	change [item id] [time] - changes the time for the specified item");
			prt("	list - changes the time for the specified item");
			prt("	quit - goes back to the configuration selector menu");
			in = input.readLine();
			if (in == null)
				break;
			// Splits on single spaces, so "add 35  500" gives four parts and matches no command.
			// The length checks keep input such as "add 35" from indexing past the array.
			String com[] = in.split(" ");
			if(com[0].equals("add")&&com.length==3){
				sfi.put(Integer.valueOf(com[1]), Integer.valueOf(com[2]));
				sfi.dump();
				prt("Added " + com[1]);
			}
			if(com[0].equals("change")&&com.length==3){
				// A change is done as remove followed by put; an id not yet present is simply
				// added.
				sfi.remove(Integer.valueOf(com[1]));
				sfi.put(Integer.valueOf(com[1]), Integer.valueOf(com[2]));
				sfi.dump();
				prt("Changed " + com[1]);
			}
			if(com[0].equals("remove")&&com.length==2){
				sfi.remove(Integer.valueOf(com[1]));
				sfi.dump();
				prt("Removed " + com[1]);
			}
			if(com[0].equals("list")){
				Set<Integer> st = sfi.keySet();
				prt("List of currently used items:");
				for(Integer key:st){
					prt("	Item: "+key+" Time: "+sfi.get(key));
				}
			}
		}
	}

	public static String sep = File.separator;

	/**
	 * Rewrites SpyerAdmin.conf only after both ids are entered. If input ends after the first
	 * prompt, nothing is written. Values are stored as typed, without checking that they are
	 * numbers.
	 */
	public static void changeSpyerAdminIndicator(BufferedReader input)
			throws FileNotFoundException, IOException {
		prt("Opening properties file...");
		Properties pf = new Properties();
		FileInputStream fis = new FileInputStream(new File("plugins" + sep + "Spyer" + sep
				+ "SpyerAdmin.conf"));
		pf.load(fis);
		fis.close();
		prt("Done.");
		prt("Enter the new indicator item id (off state) (currently "+pf.getProperty("IndicatorItem")+")");
		String ii=input.readLine();
		if (ii == null)
			return;
		pf.setProperty("IndicatorItem", ii);
		prt("Set to "+ii+". Please note that if the value is not an integer, there will be problems.");
		prt("Enter the new indicator item id (on state) (currently "+pf.getProperty("IndicatorItemFired")+")");
		String iif=input.readLine();
		if (iif == null)
			return;
		pf.setProperty("IndicatorItemFired", iif);
		prt("Set to "+iif+". Please note that if the value is not an integer, there will be problems.");
		FileOutputStream fos = new FileOutputStream(new File("plugins" + sep + "Spyer" + sep
				+ "SpyerAdmin.conf"));
		pf.store(fos,"");
		fos.close();
	}
	public static void changeSpyerAdminRepo(BufferedReader input) throws IOException{
		prt("Current SpyerAdmin reposiotry:");
		prt(Updater.getRepo());
		prt("Please enter the new repo: ");
		String in=input.readLine();
		if (in == null)
			return;
		File file = new File("plugins" + sep + "Spyer" + sep
				+ "repo.conf");
		// The old repo.conf is deleted and recreated so that it holds only the new line, written
		// without a trailing newline.
		file.delete();
		file.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		bw.write(in);
		bw.close();
		prt("Successfully changed to "+in);
	}
}
