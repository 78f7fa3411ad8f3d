package scan.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jess.Fact;

import scan.Params;
import scan.Resource;
import scan.elements.Architecture;

/**
 * A class to collect all the results coming after an
 * evaluation by the ArchEvaluator.
 */
public class Result implements Serializable
{
	private static final long serialVersionUID = -4511498591857202099L;

	// the architecture
	private Architecture arch;
	
	// A collection of facts with multiple templates, grouped by deftemplate module
	private HashMap<String, ArrayList<Fact>> facts;
	
	// Design performance
	private double benefit, cost;
	
	// Additional variables starts here.
	private double crowding_distance;
	
	/**
	 * Constructors 
	 */
	public Result() {arch=null; facts = new HashMap<String,ArrayList<Fact>>(); benefit = 0.0; cost=0.0; crowding_distance=0.0;}
	/**
	 * Links the architecture to this result before any facts are read, so that arch.getResult() is
	 * usable afterwards. Cost always comes from the "lifecycle-cost" variable; if that variable is
	 * missing, unboxing the null Double throws NullPointerException.
	 */
	public Result(Architecture arch, Resource res) throws Exception 
	{ 
		this.arch = arch;
		this.arch.setResult(this);
		this.facts = new HashMap<String,ArrayList<Fact>>();
		savetManifestFacts(res);
		saveCapabilitiesFacts(res);
		saveSatisfactionFacts(res);
		saveSchedulerFacts(res);
		saveDemandFacts(res);
		if(!Params.compute_perf) {
			// Without performance computation, benefit is a uniform random value in [0,1), which
			// keeps it in the same range as the normalized benefit.
			this.benefit = (new Random()).nextDouble(); 
		} else this.benefit = (Double) arch.getVariable("benefit");
		this.cost = (Double) arch.getVariable("lifecycle-cost");
		this.crowding_distance=0.0; 
		
	}
	
	/// getters /////////
	public Architecture getArch() { return arch; }
	public Double getBenefit() { return benefit; }
	public Double getCost() { return cost; }
	public HashMap<String, ArrayList<Fact>> getAllFacts() { return facts; }
	public Double getCrowdingDistance() {return crowding_distance;}
	//////////////////
	public void setCrowdingDistance(Double crowd_distance) { this.crowding_distance = crowd_distance; }
	
	/**
	 * Module names come back in HashMap iteration order, which is unspecified.
	 */
	public String[] getKeys() { 
		Object[] tmp = facts.keySet().toArray();
		String[] keys = new String[tmp.length];
		for(int i=0; i<keys.length; i++) {
			keys[i] = (String) tmp[i];
		}
		return keys;
	}
	
	/**
	 * Keys are stored upper-case ("MANIFEST", "DEMAND", ...), so lookups are upper-cased. A
	 * missing module prints the available keys and returns null, so callers must check for null.
	 */
	public List<Fact> getModuleFacts(String module) 
	{ 
		module = module.toUpperCase();
		List<Fact> f = facts.get(module); 
		if(f!=null) { 
			return f; 
		} else {
			String[] keys = facts.keySet().toArray(new String[0]);
			String str="";
			for(String key:keys) { str+=", "+key; }
			System.out.println("Module "+module+" not available. Try " + str);
		}
		return null; // this should not happen
	}
	
	/**
	 * Matches the template base name case-insensitively. Unlike getModuleFacts, a module with no
	 * entry throws NullPointerException.
	 */
	public List<Fact> getFacts(String module, String template)
	{
		List<Fact> f = new ArrayList<Fact>();
		List<Fact> tmp = facts.get(module.toUpperCase());
		for(int i=0;i<tmp.size();i++)
		{
			if(tmp.get(i).getDeftemplate().getBaseName().equalsIgnoreCase(template))
			f.add(tmp.get(i));
		}
		return f;
	}
	
	public boolean isEmpty() { return facts.isEmpty(); }
	
	/**
	 * All manifest templates are appended into one list under the single key "MANIFEST", in query
	 * order.
	 */
	private void savetManifestFacts(Resource res) 
	{
		ArrayList<Fact> tmp = new ArrayList<Fact>();
		tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::CONSTELLATION"));
		tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::SATELLITE"));
		tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::ANTENNA"));
		tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::PAYLOAD"));
		tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::GROUND-STATION"));
		tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::SERVICE"));
		tmp.addAll(res.getQueryBuilder().makeQuery("MANIFEST::USER"));
		this.facts.put("MANIFEST",tmp);
	}
	
	private void saveCapabilitiesFacts(Resource res) 
	{
		ArrayList<Fact> tmp = new ArrayList<Fact>();
		tmp.addAll(res.getQueryBuilder().makeQuery("CAPABILITIES::REQUIREMENT"));
		this.facts.put("CAPABILITIES",tmp);
	}
	
	private void saveSatisfactionFacts(Resource res) 
	{
		ArrayList<Fact> tmp = new ArrayList<Fact>();
		tmp.addAll(res.getQueryBuilder().makeQuery("SATISFACTION::USER"));
		tmp.addAll(res.getQueryBuilder().makeQuery("SATISFACTION::OBJECTIVE"));
		tmp.addAll(res.getQueryBuilder().makeQuery("SATISFACTION::STAKEHOLDER"));
		this.facts.put("SATISFACTION",tmp);
	}
	
	private void saveSchedulerFacts(Resource res) 
	{
		ArrayList<Fact> tmp = new ArrayList<Fact>();
		tmp.addAll(res.getQueryBuilder().makeQuery("SCHEDULER::SCH-CONTACT"));
		tmp.addAll(res.getQueryBuilder().makeQuery("SCHEDULER::REQ-CONTACT"));
		this.facts.put("SCHEDULER",tmp);
	}
	
	private void saveDemandFacts(Resource res) 
	{
		ArrayList<Fact> tmp = new ArrayList<Fact>();
		tmp.addAll(res.getQueryBuilder().makeQuery("DEMAND::PAIR"));
		this.facts.put("DEMAND",tmp);
	}
	
	private void saveLinksFacts(Resource res) 
	{
		ArrayList<Fact> tmp = new ArrayList<Fact>();
		tmp.addAll(res.getQueryBuilder().makeQuery("LINKS::RF-LINK-BUDGET"));
		tmp.addAll(res.getQueryBuilder().makeQuery("LINKS::OPT-LINK-BUDGET"));
		this.facts.put("LINKS",tmp);
	}
	
    private void saveSTKFacts(Resource res) 
    {
    	ArrayList<Fact> tmp = new ArrayList<Fact>();
    	tmp.addAll(res.getQueryBuilder().makeQuery("STK::VISIBILITY-WINDOW"));
    	tmp.addAll(res.getQueryBuilder().makeQuery("STK::EXPLANATION-WINDOW"));
    	this.facts.put("STK",tmp);
    }

    /**
	 * An utility to check if "this" dominates other
	 * @param r2 is the result against which "this" is compared.
	 * @return 1 is "this" dominates "r2"; 0 if neither "this" nor r2 dominates the other; -1 if "r2" dominates "this".
	 * Note that if "this" and "r2" have cost and benefits exactly equal, then neither dominates the other.
	 */
	public int dominates(Result r2) {
		
		double x1 = this.getBenefit() -r2.getBenefit();
		double x2 = this.getCost()-r2.getCost();
		
		// Higher benefit and lower cost are better. Example: (0.6, 100) against (0.5, 100) gives
		// x1=0.1 and x2=0, so the result is 1. Identical points give 0.
		if(x1>=0 && x2<=0 && !(x1==0 && x2==0)) return 1;
		if(x1<=0 && x2>=0 && !(x1==0 && x2==0)) return -1;
		
		return 0;
		
	}
	
	/**
	 * An utility to compute the euclidean distance of the result to another (in the normalized benefit-cost space)
	 */
	public double distance(Result other) {
		
		// Dividing cost by 8000 puts it on a scale comparable to benefit. Example: costs 4000 and
		// 6000 become 0.5 and 0.75; with equal benefits the distance is 0.25.
		double normBenefit = this.benefit; // Note that benefit is already normalized
		double normCost = this.cost / 8000.0; // Lifecycle costs are normalized to some reference value (here 8000.0)
		
		double other_normBenefit = other.getBenefit(); // Note that benefit is already normalized
		double other_normCost = other.getCost() / 8000.0; // Lifecycle costs are normalized to some reference value (here 8000.0)
		
		return Math.sqrt( Math.pow(normBenefit - other_normBenefit,2.0) + Math.pow(normCost - other_normCost,2.0) );
		
	}

	@Override
	public String toString() 
	{
		// Requires a non-null arch; the no-argument constructor leaves it null.
		return arch.toDecisionString() + " --- Benefit = "+this.benefit + " || Cost = " + this.cost;
	}
	
	
}
