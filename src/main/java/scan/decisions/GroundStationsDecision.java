/*
 * Encodes the ground segment as a subset of station names. The names are read at construction from
 * the available-ground-stations multislot of every reference architecture fact (id nil). The
 * chosen subset is stored as a list of names under this decision's name. Generation, mutation and
 * crossover convert lists into bit sets whose bit i stands for entry i of ground_stations, work on
 * the bits and decode them with updateGroundList. Then repairDecisionValue uses
 * payload-assignment: a zero payload sum empties the decision, and payloads with no station gain
 * one random station.
 */
package scan.decisions;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import jess.Context;
import jess.Fact;

import scan.ArchTradespaceExplorer;
import scan.elements.Architecture;
import scan.elements.GenericValue;
import scan.utils.NumArray;
import scan.utils.QueryBuilder;

/**
 * A decision on the ground segment architecture.
 * <p>
 *     The value is the list of ground stations, taken from a pre-defined list, that are included in the ground segment architecture.
 * </p>
 */
public class GroundStationsDecision extends Decision {

    /**
     * Candidate station names; getRandomValue shuffles this list in place, so bit positions are
     * only meaningful within a single call.
     */
    private final List<String> ground_stations;

    public GroundStationsDecision(Fact f) throws Exception {
        super(f);
        ground_stations = new ArrayList<>();
        QueryBuilder qb = ArchTradespaceExplorer.getInstance().getResource().getQueryBuilder();
        Context c = ArchTradespaceExplorer.getInstance().getResource().getRete().getGlobalContext();
        // Every matching fact contributes its stations, so two reference facts listing the same
        // station leave duplicates here.
        List<Fact> ref_arch = qb.makeQuery("MANIFEST::ARCHITECTURE (id nil)");
        for (Fact gs_fact : ref_arch) {
            GenericValue gs_list = new GenericValue(gs_fact.getSlotValue("available-ground-stations").listValue(c), "multislot");
            List myList = (List) gs_list.getValue();
            ground_stations.addAll(myList);
        }
    }

    @Override
    public void getRandomValue(Architecture arch) throws Exception {
        // Shuffling then taking a prefix of random length picks a random subset; with 4 stations
        // the length is drawn from 0 to 4, and an empty pick is filled by repairDecisionValue when
        // payloads exist.
        Collections.shuffle(ground_stations);
        arch.setVariable(name, new ArrayList<String>(ground_stations.subList(0, rnd.nextInt(ground_stations.size()+1))));
        repairDecisionValue(arch);
    }


    @Override
    public void mutateDecisionValue(Architecture arch) throws Exception {
        List<String> gs = (List<String>) arch.getVariable(name);
        BitSet GS = initializeBitSet(gs);
        // Flipping one bit adds or removes one station; e.g. stations [A, B, C], value [B] and pos
        // 2 give [B, C]. An empty station list makes nextInt throw.
        int pos = rnd.nextInt(ground_stations.size());
        GS.flip(pos);
        gs = updateGroundList(GS);
        arch.setVariable(name, gs);
        repairDecisionValue(arch);
    }

    @Override
    protected void repairDecisionValue(Architecture arch) throws Exception {
        ArrayList<String> gs = (ArrayList<String>) arch.getVariable(name);
        NumArray pay_assign = new NumArray((List<Number>)arch.getVariable("payload-assignment"));
        //The architecture is a non-sense and should be replaced by an empty decision
        if((Integer) pay_assign.sum() == 0) {
            getEmptyValue(arch);
            return;
        }
        //There should be ground stations
        else if((Integer) pay_assign.sum()>0 && gs.size()== 0) {
            gs.add(ground_stations.get(rnd.nextInt(ground_stations.size())));
        }
        // n counts stations not in ground_stations (compared ignoring case); the first two leave
        // the value unchanged and the third ends the process with status 1.
        int n=0;
        for(String gs_string:gs) {
            if(!checkIndConsistency(gs_string)){
                if(n++>1){
                    System.err.println("Ground Stations Decision: Architecture with more than one repair");
                    System.exit(1);
                }
            }
        }

        arch.setVariable(name, gs);
    }

    @Override
    public void crossover(Architecture father, Architecture mother, List<Architecture> children) throws Exception {
        List<String> f_gs = (ArrayList<String>) father.getVariable(name);
        List<String> m_gs = (ArrayList<String>) mother.getVariable(name);
        BitSet fatherGS = initializeBitSet(f_gs);
        BitSet motherGS = initializeBitSet(m_gs);
        // BitSet.size() is the allocated capacity, a multiple of 64, so the loop covers at least
        // 64 positions; bits past the station count are ignored by updateGroundList.
        BitSet childGS = new BitSet(fatherGS.size());
        BitSet invChildGS = new BitSet(fatherGS.size());

        // Uniform crossover: at each position one child takes the father's bit and the other the
        // mother's, so where the parents agree both children keep that bit; children must hold at
        // least two architectures.
        for(int i = 0; i < childGS.size(); i++){
            if (rnd.nextBoolean()){
                childGS.set(i, fatherGS.get(i));
                invChildGS.set(i, motherGS.get(i));
            }
            else{
                childGS.set(i, motherGS.get(i));
                invChildGS.set(i, fatherGS.get(i));
            }
        }
        children.get(0).setVariable(name, updateGroundList(childGS));
        children.get(1).setVariable(name, updateGroundList(invChildGS));
        repairDecisionValue(children.get(0));
        repairDecisionValue(children.get(1));
    }

    private List<String> updateGroundList(BitSet GS) {
        List<String> result = new ArrayList<>();
        for(int i = 0; i < ground_stations.size(); ++i){
            if(GS.get(i)){
                result.add(ground_stations.get(i));
            }
        }
        return result;
    }

    /**
     * Bit i is set when ground_stations[i] equals any entry of gs ignoring case; entries not in
     * ground_stations are dropped.
     */
    private BitSet initializeBitSet(List<String> gs) {
        BitSet myBitSet = new BitSet(ground_stations.size());
        myBitSet.clear(0, ground_stations.size());
        int index=0;
        for(String all_GS: ground_stations){
            for(String ground_station: gs){
                if(all_GS.equalsIgnoreCase(ground_station)) {
                    myBitSet.set(index);
                    break;
                }
            }
            index++;
        }
        return myBitSet;
    }

    @Override
    protected List<DecisionOption> listDecisionOptions(Architecture arch) throws Exception {
        return new ArrayList<>();
    }

    @Override
    public void distance(Architecture arch, DecisionOption option) throws Exception {
        List<String> gs = (List<String>) arch.getVariable(name);
        BitSet GS = initializeBitSet(gs);
        BitSet OtherGS = initializeBitSet((List<String>) option.getValue());
        // Hamming distance between the two station sets; e.g. {A, B} against {B, C} XORs to {A,
        // C}, distance 2.
        GS.xor(OtherGS);
        option.setDistance((double) GS.cardinality());
    }

    @Override
    public boolean checkConsistency(Architecture arch) throws Exception {
        NumArray pay_ass = new NumArray((ArrayList<Number>)arch.getVariable("payload-assignment"));
        ArrayList<String> gs = (ArrayList<String>) arch.getVariable(name);
        // Assigned payloads need at least one station, and every listed station must be a known
        // name, compared ignoring case.
        if((Integer) pay_ass.sum() > 0 && gs.isEmpty()){
            return false;
        }
        for(String s: gs) {
                if (!checkIndConsistency(s))
                    return false;
        }
        return true;
    }
    private boolean checkIndConsistency(String gs) {
        boolean ret = false;
        for (String ground_station : ground_stations) {
            ret = ret || ground_station.equalsIgnoreCase(gs);
        }
        return ret;
    }
}
