/*
 * Decides which payloads in each orbital slot share a spacecraft. The value holds one integer per
 * slot, 0 for an empty slot, whose decimal digits label in payload order the host of each payload
 * set in the slot's "payload-assignment" bitmask. Labels appear in order of first use, so 121 puts
 * the first and third payloads together. Crossover turns each parent's allocation into a pairwise
 * same-host matrix over the payloads the child keeps. It merges the two matrices pair by pair,
 * propagating through fixDecisions, and reads the result back into labels.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.List;

import jess.Fact;

import org.apache.commons.lang3.StringUtils;

import scan.elements.Architecture;
import scan.utils.BitString;
import scan.utils.NumArray;

public class PayloadAllocationDecision extends Decision {

	public PayloadAllocationDecision(Fact f) throws Exception {
		super(f);
	}

	@Override
	public void getRandomValue(Architecture arch) throws Exception {
		ArrayList<String> orbital_slots = (ArrayList<String>) arch.getVariable("orbital-slots");
		ArrayList<Integer> pay_assign = (ArrayList<Integer>) arch.getVariable("payload-assignment");
		ArrayList<Integer> pay_alloc = new ArrayList<>();
		for(int i = 0; i < orbital_slots.size(); i++) {
			// The number of payloads in the slot is the count of set bits in its assignment mask.
			int np = Integer.bitCount(pay_assign.get(i));
			pay_alloc.add(getIndividualRandomValue(np));
		}
		arch.setVariable(this.name, pay_alloc);
	}

	/**
	 * Builds a random label sequence of np digits: the first is 1, and each next one is drawn from
	 * 1 to max+1, where max is the largest label so far; np = 3 can give 111, 112, 121, 122 or
	 * 123.
	 */
	private Integer getIndividualRandomValue(int np) throws Exception {
		if(np == 0) {
			return 0;
		} else {
			NumArray tmp = new NumArray();
			tmp.add(Integer.valueOf(1));
			int max = 1;
			for(int j = 1; j < np; j++) {
				tmp.add(Integer.valueOf(rnd.nextInt(max+1)+1));
				if((Integer) tmp.get(j) > max)
					max = (Integer) tmp.get(j);
			}
			return tmp.intArray2Dec();
		}
	}

	@Override
	public void mutateDecisionValue(Architecture arch) throws Exception {
		NumArray pay_assign = new NumArray((List) arch.getVariable("payload-assignment"));
		NumArray pay_alloc = new NumArray((List) arch.getVariable(this.name));
		for(int i = 0; i < pay_assign.size(); i++) {
			int np = Integer.bitCount((Integer) pay_assign.get(i));
			// Slots with fewer than two payloads have only one valid labelling and are skipped;
			// the first slot with two or more is mutated and the loop stops, so at most one slot
			// changes.
			if(np == 0 || np == 1) 
				continue;
			NumArray pa = new NumArray(pay_alloc.get(i).intValue());
			// Position 0 is never chosen, so the leading label stays 1.
			int j = rnd.nextInt(pa.size()-1)+1;
			int k;
			// k ranges from 1 to one above the largest earlier label; since position 0 holds 1
			// there are at least two choices, so this loop rejecting the current value ends.
			do {
				 k = rnd.nextInt(pa.subList(0, j).maxIntArray()+1)+1;
			}while(k == ((Integer) pa.get(j)).intValue());
			pa.set(j, k);
			pay_alloc.set(i, repairMutation(pa.intArray2LongDec()));
			break;
		}
		arch.setVariable(this.name, pay_alloc);
		recursiveRepair(arch);
	}

	/**
	 * Closes a gap left by the mutation: it finds the smallest label between 1 and the largest
	 * digit that no longer occurs, then shifts each higher label down by one in ascending order so
	 * no two labels merge; 131 has no 2 and becomes 121.
	 */
	private Long repairMutation(Long pa) {
		String pa_str = pa.toString();
		NumArray pa2 = new NumArray(pa_str);
		int max = pa2.subList(0, pa2.size()).maxIntArray();
		int missing = 0;
		for(int i = 1; i <= max; i++)
			if(!pa_str.contains(i+"")) {
				missing = i;
				break;
			}
		String ret = pa_str;
		if(missing != 0) {
			for(int i = missing; i < max; i++)
				ret = ret.replace((i+1)+"", i+"");
		}
		return Long.parseLong(ret);
	}

	@Override
	public void repairDecisionValue(Architecture arch) throws Exception {
		NumArray pass = new NumArray((List) arch.getVariable("payload-assignment"));
		NumArray pall = new NumArray((List) arch.getVariable("payload-allocation"));
		int n = 0;
		for(int i = 0; i < pass.size(); i++)
			if(!checkIndConsistency(pass.get(i).intValue(), pall.get(i).intValue())) {
				// n counts repairs made so far; the test fires when n is already 2, so the process
				// exits on the third inconsistent slot.
				if(n++>1) {
					System.err.println("Payload Allocation: Architecture with more than one repair");
					System.exit(1);
				}
				pall.set(i, getIndividualRandomValue(Integer.bitCount((Integer) pass.get(i))));
			}
		arch.setVariable(this.name, pall);
	}

	@Override
	protected void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
		List<Integer> father_pay_assign = (ArrayList<Integer>) father.getVariable("payload-assignment");
		List<Integer> mother_pay_assign = (ArrayList<Integer>) mother.getVariable("payload-assignment");
		List<Number> father_pay_alloc = (ArrayList<Number>) father.getVariable(this.name);
		List<Number> mother_pay_alloc = (ArrayList<Number>) mother.getVariable(this.name);
		int Norb_slots = ((List<String>) father.getVariable("orbital-slots")).size(); 
		int Npayloads = ((List<String>) father.getVariable("payloads")).size();
		for(Architecture c : children) {
			List<Integer> child_pay_assign = (ArrayList<Integer>) c.getVariable("payload-assignment");
			// New entries are appended to the list the child already holds under this decision's
			// name, one per slot of the child's assignment.
			List<Integer> child_alloc = (ArrayList<Integer>) c.getVariable(this.name);
			for(int i = 0; i < child_pay_assign.size(); i++) {
				int p = child_pay_assign.get(i);
				if(p != 0) {
					// Both parents' matrices are built against the child's mask p, so only
					// payloads the child keeps can carry a relation; a parent with an empty slot
					// yields an all -1 matrix.
					int[][] father_M = buildConstraintMatrix(father_pay_assign.get(i), father_pay_alloc.get(i).intValue(), p, Npayloads);
					int[][]mother_M = buildConstraintMatrix(mother_pay_assign.get(i), mother_pay_alloc.get(i).intValue(), p, Npayloads);
					int[][]child_M = crossoverMatrixes(p, father_M, mother_M, Npayloads);
					child_alloc.add(buildAllocationFromMatrix(child_M, p));
				}else
					child_alloc.add(0);
			}
			c.setVariable(this.name, child_alloc);
		}
	}


	@Override
	protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
		return new ArrayList<>();
	}

	@Override
	public void distance(Architecture arch, DecisionOption option) throws Exception {}

	@Override
	public boolean checkConsistency(Architecture arch) throws Exception {
		List pay_assign = (List<Integer>) arch.getVariable("payload-assignment");
		List pay_alloc = (List<Integer>) arch.getVariable(this.name);
		int norb_slots = ((List<String>) arch.getVariable("orbital-slots")).size();
		if(pay_alloc.size() != norb_slots)
			return false;
		for(int i = 0; i < pay_assign.size(); i++) {
			// Entries may be Integer or Long, so both are narrowed to int before the check.
			int a = pay_assign.get(i) instanceof Integer ? (Integer) pay_assign.get(i) : ((Long) pay_assign.get(i)).intValue() ;
			int b = pay_alloc.get(i) instanceof Integer ? (Integer) pay_alloc.get(i) : ((Long) pay_alloc.get(i)).intValue();
			if(!checkIndConsistency(a,b))
				return false;
		}
		return true;
	}

	/**
	 * A zero assignment must pair with a zero allocation and the reverse; otherwise the set-bit
	 * count must equal the size NumArray reports for the allocation.
	 */
	private boolean checkIndConsistency(int pay_assign, long pay_alloc) {
		if(pay_assign == 0 && pay_alloc == 0)
			return true;
		else if(pay_assign == 0 && pay_alloc != 0 || pay_assign != 0 && pay_alloc == 0)
			return false;
		int npay1 = Integer.bitCount(pay_assign);
		int npay2 = new NumArray(Long.valueOf(pay_alloc)).size();
		return npay1 == npay2;
	}

	/*
	 * Values of the matrix for each pair of payloads:
	 * 		0 - both present, on different hosts
	 *		1 - same host (belongs to same spacecraft)
	 *		-1 - not present in both architectures
	 * Only the upper half of the matrix (j >= i) is filled.
	 */
	private int[][] buildConstraintMatrix(int ant_pay_assign, int ant_pay_alloc, int child_pay_assign, int Npayloads) {
		int[][] ret = new int[Npayloads][Npayloads];
		BitString child_s = new BitString(child_pay_assign, Npayloads);
		BitString ant_s = new BitString(ant_pay_assign, Npayloads);
		String ant_pay_alloc_s = String.valueOf(ant_pay_alloc);
		// Spreads the parent's label digits over all payload positions, one digit per set bit in
		// order and '0' elsewhere; mask bits 1101 with allocation 121 give "1201", so payloads 0
		// and 3 share a host.
		char[] tmp_alloc_s = new char[Npayloads];
		int i_c = 0;
		for(int i = 0; i < ant_s.length(); i++)
			if(ant_s.getBit(i) == '1') {
				tmp_alloc_s[i] = ant_pay_alloc_s.charAt(i_c);
				i_c++;
			}
			else
				tmp_alloc_s[i] = '0';
		String alloc_s = new String(tmp_alloc_s);
		for(int i = 0; i < Npayloads; i++) {
			for(int j = i; j < Npayloads; j++) {
				if(ant_s.getBit(i) == '1' && child_s.getBit(i) == '1')
					if(ant_s.getBit(j) == '1' && child_s.getBit(j) == '1')
						if(alloc_s.charAt(i) == alloc_s.charAt(j))
							ret[i][j] = 1;
						else 
							ret[i][j] = 0;
					else
						ret[i][j] = -1;
				else 
					ret[i][j] = -1;
			}
		}
		return ret;
	}

	/**
	 * Labels the compressed child matrix greedily: each payload without a label gets the next
	 * label, and every later payload marked 1 with it gets the same one; for three payloads with
	 * only m[0][2] = 1 this gives 121.
	 */
	private int buildAllocationFromMatrix(int[][] m,  int child_pay_assign) {
		int Npayloads = m.length;
		BitString child_s = new BitString(child_pay_assign, Npayloads);
		char[] pay_alloc = new char[Integer.bitCount(child_pay_assign)];
		for(int i = 0; i < pay_alloc.length; i++)
			pay_alloc[i] = '0';
		char num = '1';
		for(int i = 0; i < Npayloads; i++) {
			if(pay_alloc[i] == '0') {
				pay_alloc[i] = num;
				for(int j = i+1; j < Npayloads; j++) {
					if(m[i][j] == 1) 
						pay_alloc[j] = num;
				}
				num = ((Integer.parseInt(Character.toString(num))+1)+"").charAt(0);
			}
		}

		// Every position is labelled by the loop above, so stripping zeros leaves one digit per
		// kept payload.
		return Integer.parseInt(new String(pay_alloc).replace("0", ""));
	}

	/**
	 * Starts from a full Npayloads matrix with 1 on the diagonal and -1 (undecided) elsewhere. It
	 * decides upper pairs in random order, preferring pairs both parents know, then pairs one
	 * parent knows, then the rest. Finally it keeps only the rows and columns of payloads set in
	 * the child's mask.
	 */
	private int[][] crossoverMatrixes(int chil_pay_assign, int[][] father_m, int[][] mother_m, int Npayloads) {
		BitString child_s = new BitString(chil_pay_assign, Npayloads);
		int[][] ret = new int[Npayloads][Npayloads];
		int[][] res = new int[StringUtils.countMatches(child_s.getBits(), "1")][StringUtils.countMatches(child_s.getBits(), "1")];
		ArrayList<String> both_present = new ArrayList<>();
		ArrayList<String> one_present = new ArrayList<>();
		ArrayList<String> none_present = new ArrayList<>();
		for(int i = 0; i < Npayloads; i++)
			for(int j = 0; j < Npayloads; j++) {
				if(j>i) {
					// Pair keys are two characters, one digit per index, and are decoded below
					// character by character, which requires every index to be a single digit.
					String str = new String(""+i+j);
					if(father_m[i][j] != -1 && mother_m[i][j] != -1)
						both_present.add(str);
					else if(father_m[i][j] == -1 && mother_m[i][j] == -1)
						none_present.add(str);
					else 
						one_present.add(str);
				}
				if(i != j)
					ret[i][j] = -1;
				else
					ret[i][j] = 1;
			}
		selection:
		while((both_present.size() + one_present.size() + none_present.size()) > 0) {
			String str;
			int rnd_i, rnd_j;
			// Pairs already filled by propagation from an earlier choice are skipped; once every
			// list is empty the outer loop ends.
			do {
				if(both_present.size() > 0) {
					str = both_present.remove(rnd.nextInt(both_present.size()));
					rnd_i = Integer.parseInt(Character.toString(str.charAt(0)));
					rnd_j = Integer.parseInt(Character.toString(str.charAt(1)));
				}
				else if(one_present.size() > 0) {
					str = one_present.remove(rnd.nextInt(one_present.size()));
					rnd_i = Integer.parseInt(Character.toString(str.charAt(0)));
					rnd_j = Integer.parseInt(Character.toString(str.charAt(1)));
				}
				else if(none_present.size() > 0) {
					str = none_present.remove(rnd.nextInt(none_present.size()));
					rnd_i = Integer.parseInt(Character.toString(str.charAt(0)));
					rnd_j = Integer.parseInt(Character.toString(str.charAt(1)));
				} else
					break selection;
			}while(ret[rnd_i][rnd_j] != -1);

			// If both parents know the pair, copy one at random; if only one does, copy it; if
			// neither does, pick 0 or 1 at random. Pairs of payloads the child lacks land in this
			// last case and are dropped by the compression below. Every value is mirrored across
			// the diagonal.
			if(mother_m[rnd_i][rnd_j] != -1 && father_m[rnd_i][rnd_j] != -1)
				if(rnd.nextBoolean()) {
					ret[rnd_i][rnd_j] = mother_m[rnd_i][rnd_j];
					ret[rnd_j][rnd_i] = mother_m[rnd_i][rnd_j];
				}else {
					ret[rnd_i][rnd_j] = father_m[rnd_i][rnd_j];
					ret[rnd_j][rnd_i] = father_m[rnd_i][rnd_j];
				}
			else if(mother_m[rnd_i][rnd_j] != -1 && father_m[rnd_i][rnd_j] == -1) {
				ret[rnd_i][rnd_j] = mother_m[rnd_i][rnd_j];
				ret[rnd_j][rnd_i] = mother_m[rnd_i][rnd_j];
			}else if(mother_m[rnd_i][rnd_j] == -1 && father_m[rnd_i][rnd_j] != -1){
				ret[rnd_i][rnd_j] = father_m[rnd_i][rnd_j];
				ret[rnd_j][rnd_i] = father_m[rnd_i][rnd_j];
			}else {
				int value = rnd.nextInt(2);
				ret[rnd_i][rnd_j] = value;
				ret[rnd_j][rnd_i] = value;
			}
			// The new value is propagated before the next pair is drawn, which is what lets later
			// pairs be skipped in the selection above.
			fixDecisions(ret, rnd_i, rnd_j, Npayloads);
		}
		int i_r = 0;
		int j_r = 0;
		// Rows and columns are kept in payload order, so res lines up with the child's label
		// digits.
		for(int i = 0; i < Npayloads; i++)
			if(child_s.getBit(i) == '1') {
				for(int j = 0; j < Npayloads; j++)
					if(child_s.getBit(j) == '1') {
						res[i_r][j_r] = ret[i][j];
						j_r++;
					}
				j_r = 0;
				i_r++;
			}
		return res;
	}

	/**
	 * Keeps same-host transitive: any two rows both marked 1 in column rnd_j share a host with
	 * rnd_j, so each fills the other's undecided cells. Columns are handled likewise against row
	 * rnd_i. In both calls the flag is true, since both compared cells are 1.
	 */
	private void fixDecisions(int[][] m, int rnd_i, int rnd_j, int Npayloads) {
		for(int i = 0; i < Npayloads; i++)
			for(int i2 = i+1; i2 < Npayloads; i2++){
				if(m[i][rnd_j] == 1 && m[i2][rnd_j] == 1 && i != i2) {
					copy_row(m, i2, i, m[i2][rnd_j] == m[i][rnd_j], Npayloads);
					copy_row(m, i, i2, m[i2][rnd_j] == m[i][rnd_j], Npayloads);
				}
			}
		for(int j = 0; j < Npayloads; j++)
			for(int j2 = j+1; j2 < Npayloads; j2++){
				if(m[rnd_i][j] == 1 && m[rnd_i][j2] == 1 && j != j2) {
					copy_col(m, j2, j, m[rnd_i][j2] == m[rnd_i][j], Npayloads);
					copy_col(m, j, j2, m[rnd_i][j2] == m[rnd_i][j], Npayloads);
				}
			}
	}

	/**
	 * Fills undecided cells of column j from column rnd_j, or with b false marks 0 where rnd_j has
	 * 1, and recurses through fixDecisions for each filled cell. Recursion is bounded because a
	 * call only follows a cell leaving -1, and no cell returns to -1.
	 */
	private void copy_col(int[][] m, int rnd_j, int j, boolean b, int npayloads) {
		for(int i = 0; i < m.length; i++) {
			if(m[i][j] == -1 && m[i][rnd_j] != -1 && i != j) {
				if(b)
					m[i][j] = m[i][rnd_j];
				else if(m[i][rnd_j] == 1)
					m[i][j] = 0;
				fixDecisions(m, i, j, npayloads);
			}
		}	
	}

	/**
	 * Row counterpart of copy_col: fills row i from row rnd_i under the same rules, with the same
	 * bound on recursion.
	 */
	private void copy_row(int[][] m, int rnd_i, int i, boolean b, int npayloads) {
		for(int j = 0; j < m.length; j++) {
			if(m[i][j] == -1 && m[rnd_i][j] != -1 && i != j) {
				if(b)
					m[i][j] = m[rnd_i][j];
				else if(m[rnd_i][j] == 1)
					m[i][j] = 0;
				fixDecisions(m, i, j, npayloads);
			}
		}
	}

}
