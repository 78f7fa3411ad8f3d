/*
 * Collects evaluated Result objects in a stack, along with a creation timestamp, a results file
 * path built from the Params input file name, the STK path and the Params instance. The
 * two-argument constructor sets only the stamp and the list. It leaves the paths and params null.
 * push, pop and peek cast the list to Stack, so they need a Stack-backed list.
 */
package scan.results;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import scan.Params;

public class ResultCollection implements Serializable 
{
	private static final long serialVersionUID = -7325169494329732568L;
	
	private String stamp;
	private String filePath;
	private String inputFile;
	private String stkPath;
	private Params params;
	
	private List<Result> results;
	
	public ResultCollection() 
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy\\MM\\dd HH:mm:ss");
		stamp = dateFormat.format(new Date());
		this.params = Params.getInstance();
		inputFile = Params.master_xls;
		// Keeps the text between the first slash and the first dot: "xls/master.xlsx" gives
		// indices 3 and 7, so the file is path_save_results + "/master.rs"; with no slash, indexOf
		// returns -1 and the name starts at 0.
		int ind1 = inputFile.indexOf("/");
		int ind2 = inputFile.indexOf(".");
		String tmp = inputFile.substring(ind1+1, ind2);
		filePath = Params.path_save_results+"/"+tmp+".rs";
		// Doubles every backslash, so "a\b" becomes "a\\b".
		filePath = filePath.replaceAll("\\\\", "\\\\\\\\");
		stkPath = Params.stk_path;
		results = new Stack<Result>();
	
	}
	
	public ResultCollection(String stamp, List<Result> results) 
	{
		this.stamp = stamp;
		this.results = results;
	}

	public String getStamp() { return stamp; }
	public void setStamp(String stamp) { this.stamp = stamp; }
	public List<Result> getResults() { return results; }
	public void setResults(List<Result> results) { this.results = results; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getInputFile() { return inputFile; }
	public void setInputFile(String inputFile) { this.inputFile = inputFile; }
	public String getStkPath() { return stkPath; }
	public void setStkPath(String stkPath) { this.stkPath = stkPath; }
	
	public void pushResult(Result result) { ((Stack<Result>) results).push(result); }
	public Result popResult() { return ((Stack<Result>) results).pop(); }
	public Result peekResult() { return ((Stack<Result>) results).peek(); }
	
	public void clearResults() { this.results.clear(); }
	public boolean isEmpty() { return results.isEmpty(); }
	
	@Override
	public String toString() 
	{
		String str = "";
		for(Result res: results) {
			str+= res.toString() + "\n";
		}
		return str;
	}

	public Params getParams() { return params;  }
	public void setParams(Params params) { this.params = params; }
	
	

}
