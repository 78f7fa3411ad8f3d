/*
 * Keeps Modulation objects in a map keyed by the modulation name and the code name joined with a
 * dash. A modulation added under the same two names replaces the earlier one. The whole manager
 * can be written to the file at Params.modulation_db with Java object streams and read back. load
 * returns a new instance and leaves this one untouched, so callers must use its return value.
 */
package scan.modulations;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import scan.Params;

public class ModulationManager implements Cloneable, Serializable {

	private static final long serialVersionUID = -7332586220619687271L;
	/**
	 * Keys look like "BPSK-LDPC"; both generateKey overloads build the same format, so objects and
	 * plain name pairs find the same entries.
	 */
	private final HashMap<String, Modulation> modulations = new HashMap<String, Modulation>();
	
	public void addModulation (Modulation m) {	
		modulations.put(generateKey(m), m);		
	}
	
	/**
	 * Removes whatever entry has the same two names, even if it holds a different object.
	 */
	public void removeModulation (Modulation m) {
		modulations.remove(generateKey(m));
	}
	public void removeModulation (String modName, String codName) {
		modulations.remove(generateKey(modName, codName));		
	}
	
	public Modulation getModulation (String modName, String codName) {
		return modulations.get(generateKey(modName, codName));	
	}
	
	private String generateKey (Modulation m) {
		return m.getModName()+"-"+m.getCodName();
	}
	
	private String generateKey (String modName, String codName) {
		return modName + "-" + codName;
		
	}
	public int numModulations () {
		return modulations.size();
	}
	
	/**
	 * Keys print in HashMap iteration order, not insertion order.
	 */
	public void printModulations () {
		Iterator<String> it = modulations.keySet().iterator();
		while (it.hasNext()) {
			System.out.println("Modulation: " + it.next());
		}
	}
	
	/**
	 * Overwrites the file with this manager and every Modulation it holds; any failure is printed
	 * and not rethrown.
	 */
	public void save () {
		try {

			FileOutputStream file = new FileOutputStream(Params.modulation_db);
			ObjectOutputStream os = new ObjectOutputStream(file);
			os.writeObject(this);
			os.close();
			file.close();			
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			e.printStackTrace();
		};
	
	}
	
	/**
	 * Returns null on any failure, such as a missing file or an incompatible stored class.
	 */
	public ModulationManager load () {
		ModulationManager tmp;
		try {
			FileInputStream file = new FileInputStream(Params.modulation_db);
			ObjectInputStream is = new ObjectInputStream(file);
			tmp = (ModulationManager)is.readObject();
			is.close();
			file.close();
			
			return tmp; 
			
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			e.printStackTrace();
		}
		return null;
	}
}
