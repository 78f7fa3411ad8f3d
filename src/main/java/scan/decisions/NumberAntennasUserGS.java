/*
 * Chooses how many antennas to use at each user ground station of an architecture. The value is a
 * list of strings aligned with "user-ground-stations", with one character per antenna of that
 * station, each a count from 0 to a maximum. The constructor loads each station's antenna count
 * and the maximum from the knowledge base once. The random, mutation, repair and crossover
 * operators size strings from that map, and checkConsistency validates them. A string shorter than
 * the station's antenna count is treated as having lost leading zeros and is left-padded.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jess.Fact;

import scan.ArchTradespaceExplorer;
import scan.elements.Architecture;
import scan.elements.GenericValue;
import scan.utils.QueryBuilder;

public class NumberAntennasUserGS extends Decision {
	
	/**
	 * Antenna count per available station id, taken from the size of its "antennas" multislot;
	 * looking up an id not stored here unboxes null and throws.
	 */
	HashMap<String,Integer> n_antennas_available = new HashMap<>();
	private int max_N_antennas;
	
	public NumberAntennasUserGS(Fact f) throws Exception {
		super(f);
		QueryBuilder qb = ArchTradespaceExplorer.getInstance().getResource().getQueryBuilder();
		List<Fact> ref_arch = qb.makeQuery("MANIFEST::ARCHITECTURE (id nil)");
		for(Fact gs_fact : ref_arch) {
			ArrayList<String> gs_list = (ArrayList) new GenericValue(gs_fact.getSlotValue("available-user-ground-stations"), "multislot").getValue();
			for(String gs : gs_list) {
				List<Fact> antenna = qb.makeQuery("DATABASE::GROUND-STATION (id "+gs+")");
				int n_ant = ((ArrayList) new GenericValue(antenna.get(0).getSlotValue("antennas"), "multislot").getValue()).size();
				n_antennas_available.put(gs, n_ant);
			}
			// This is set once per matching reference fact, so when several facts match, the last
			// one wins.
			max_N_antennas = (int) new GenericValue(gs_fact.getSlotValue("max-antennas-user-ground-stations"), "slot").getValue();
		}
	}

	
	@Override
	public void getRandomValue(Architecture arch) throws Exception {
		List<String> ret = new ArrayList<>();
		ArrayList<String> user_gs = (ArrayList<String>) arch.getVariable("user-ground-stations");
		for(String gs : user_gs) {
			// Each character is the first character of a random integer in [0, max_N_antennas];
			// for example, 3 antennas with a maximum of 2 could give "021".
			char[] nAnt = new char[n_antennas_available.get(gs)];
			for(int i = 0; i < n_antennas_available.get(gs); i++)
				nAnt[i] = (rnd.nextInt(max_N_antennas+1)+"").charAt(0);
			// repairZeros turns an all-zero draw such as "000" into one with a single '1'.
			ret.add(new String(repairZeros(nAnt)));
		}
		arch.setVariable(this.name, ret);
	}

	@Override
	protected void mutateDecisionValue(Architecture arch) throws Exception {
		ArrayList res = (ArrayList) arch.getVariable(this.name);
		ArrayList<String> user_gs = (ArrayList) arch.getVariable("user-ground-stations");
		if(res.size()>0) {
			// The index is drawn over the station list but applied to res, so the two lists must
			// have equal length.
			int index = rnd.nextInt(user_gs.size());
			// Entries go through +"" so non-String values work too; a stored value such as 12 for
			// a 4-antenna station is padded to "0012".
			char[] antenna =  (res.get(index)+"").toCharArray();
			if(antenna.length != n_antennas_available.get(user_gs.get(index)))
				antenna = fixWithZeros(antenna, n_antennas_available.get(user_gs.get(index)));
			antenna[rnd.nextInt(antenna.length)] = (rnd.nextInt(max_N_antennas+1)+"").charAt(0);
			res.set(index, new String(repairZeros(antenna)));
			arch.setVariable(this.name, res);
		}
		recursiveRepair(arch);
	}


	@Override
	protected void repairDecisionValue(Architecture arch) throws Exception {
		ArrayList<String> user_gs = (ArrayList) arch.getVariable("user-ground-stations");
		ArrayList an_gs = (ArrayList) arch.getVariable(this.name);
		// Any mismatch, whether in list length or in one entry's length, regenerates the whole
		// variable rather than just that entry.
		if(an_gs.size() != user_gs.size())
			getRandomValue(arch);
		else
			for(int i = 0; i < an_gs.size(); i++)
				if((an_gs.get(i)+"").length() != n_antennas_available.get(user_gs.get(i)))
						getRandomValue(arch);
	}

	@Override
	protected void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
		ArrayList<String> father_gs = (ArrayList) father.getVariable("user-ground-stations");
		ArrayList<String> mother_gs = (ArrayList) mother.getVariable("user-ground-stations");
		for(Architecture c : children) {
			ArrayList<String> child_gs = (ArrayList) c.getVariable("user-ground-stations");
			ArrayList<String> res = new ArrayList<>();
			for(int i = 0; i < child_gs.size(); i++) {
				// Parents are matched by station id ignoring case, so a child's station may appear
				// in both parents, in one, or in neither.
				int mother_i = index(mother_gs, child_gs.get(i));
				int father_i = index(father_gs, child_gs.get(i));
					char[] father_an = new char[0];
					char[] mother_an = new char[0];
				if(father_i > -1) {
					father_an =  (((ArrayList) father.getVariable(this.name)).get(father_i)+"").toCharArray();
					if(father_an.length != n_antennas_available.get(child_gs.get(i)))
						father_an = fixWithZeros(father_an, n_antennas_available.get(child_gs.get(i)));
				}
				if(mother_i > -1) {
					mother_an =  (((ArrayList) mother.getVariable(this.name)).get(mother_i)+"").toCharArray();
					if(mother_an.length != n_antennas_available.get(child_gs.get(i)))
						mother_an = fixWithZeros(mother_an, n_antennas_available.get(child_gs.get(i)));
				}
				// When both parents have the station, each antenna character comes from the father
				// or the mother with equal chance.
				if(mother_i != -1 && father_i != -1) {
					char[] child_an = new char[n_antennas_available.get(child_gs.get(i))];
					for(int j = 0; j < n_antennas_available.get(child_gs.get(i)); j++)
						child_an[j] = rnd.nextBoolean() ? father_an[j] : mother_an[j];
					res.add(new String(child_an));
				}
				else if(mother_i != -1 && father_i == -1)
					res.add(new String(mother_an));
				else if(mother_i == -1 && father_i != -1)
					res.add(new String(father_an));
				else {
					// When neither parent has the station, the string is drawn exactly as in
					// getRandomValue.
					char[] child_an = new char[n_antennas_available.get(child_gs.get(i))];
					for(int j = 0; j < n_antennas_available.get(child_gs.get(i)); j++)
						child_an[j] = (rnd.nextInt(max_N_antennas+1)+"").charAt(0);
					res.add(new String(repairZeros(child_an)));
				}
			}
			c.setVariable(this.name, res);
		}
	}


	private int index(ArrayList<String> arr, String string) {
		for(int i = 0; i < arr.size(); i++)
			if(arr.get(i).equalsIgnoreCase(string))
				return i;
		return -1;
	}

	@Override
	protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
		return new ArrayList<>();
	}

	@Override
	public void distance(Architecture arch, DecisionOption option) throws Exception {}

	@Override
	public boolean checkConsistency(Architecture arch) throws Exception {
		ArrayList<String> user_gs = (ArrayList<String>) arch.getVariable("user-ground-stations");
		ArrayList an_gs = (ArrayList) arch.getVariable(this.name);
		if(user_gs.size() != an_gs.size())
			return false;
		for(int i = 0; i < an_gs.size(); i++) {
			char[] an_sel = (an_gs.get(i)+"").toCharArray();
			// Shorter entries are padded, but longer ones are not trimmed, so they fail the length
			// test below.
			if(an_sel.length < n_antennas_available.get(user_gs.get(i)))
				an_sel = fixWithZeros(an_sel, n_antennas_available.get(user_gs.get(i)));
			if(an_sel.length != n_antennas_available.get(user_gs.get(i)))
				return false;
			// Each character must be a digit no greater than max_N_antennas; a non-digit makes
			// parseInt throw instead of returning false.
			for(int j = 0; j < an_sel.length; j++)
				if(Integer.parseInt(an_sel[j]+"") > max_N_antennas)
					return false;
		}
		return true;
	}

	/**
	 * Sums the digits and, only if the sum is 0, sets one random position to '1', editing and
	 * returning the given array; an empty array makes rnd.nextInt(0) throw
	 * IllegalArgumentException.
	 */
	private char[] repairZeros(char[] numAnts) {
		int sum = 0;
		for(int i = 0; i < numAnts.length; i++)
			sum += Integer.parseInt(Character.toString(numAnts[i]));
		if(sum == 0)
			numAnts[rnd.nextInt(numAnts.length)] = '1';
		return numAnts;
	}
	
	/**
	 * Returns exactly length characters: shorter input is right-aligned behind '0's, and longer
	 * input keeps only its last length characters, so "12345" to 3 gives "345".
	 */
	private char[] fixWithZeros(char[] father_an, Integer length) {
		char[] ret = new char[length];
		int zeros = length - father_an.length;
		for(int i = 0; i < ret.length; i++)
			if(i<zeros)
				ret[i] = '0';
			else
				ret[i] = father_an[i-zeros];
		return ret;
	}

}
