/*
 * Stores named columns, each a list of values, and builds smaller datasets from chosen columns,
 * optionally keeping only the rows a BitString mask marks with '1'. readCSV fills it from a
 * comma-separated file whose first line names the columns, and get returns one column's list.
 */
package scan.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Dataset
{
    // TreeSet stores variable names in ascending order. Set does not keep the order
    private final Set<String> var_names;
    /**
     * Maps each column name to its list, while var_names holds the same names in sorted order.
     */
    private final HashMap<String, List> values;

    public Dataset()
    {
        this.var_names = new TreeSet<>();
        this.values = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public Dataset(HashMap<String, List> values)
    {
        // The given map is kept, not copied, so later changes to it show through this dataset.
        this.var_names = new TreeSet<>(values.keySet());
        this.values = values;
    }

    public Dataset filter(String key)
    {
        HashMap tmp = new HashMap();
        // The new dataset shares this column's list rather than a copy of it.
        tmp.put(key, this.values.get(key));
        return new Dataset(tmp);
    }

    public Dataset filter(List<String> keys)
    {
        HashMap tmp = new HashMap();
        for(String key : keys)
            tmp.put(key, this.values.get(key));
        return new Dataset(tmp);
    }

    public Dataset filter(String key, BitString bits)
    {
        HashMap tmp = new HashMap();
        tmp.put(key, bits.filter(this.values.get(key)));
        return new Dataset(tmp);
    }

    public Dataset filter(List<String> keys, BitString bits)
    {
        HashMap tmp = new HashMap();
        for(String key : keys)
            tmp.put(key, bits.filter(this.values.get(key)));
        return new Dataset(tmp);
    }

    public List get(String key)
    {
        return this.values.get(key);
    }

    public void readCSV(String csv_file) throws Exception
    {
        String line;
        String csv_split_by = ",";
        BufferedReader br = new BufferedReader(new FileReader(csv_file));

        this.var_names.clear();
        this.values.clear();

        // first line will store variable names
        List<String> headers = Arrays.asList(br.readLine().split(csv_split_by));
        this.var_names.addAll(headers);
        for(String header : headers)
            this.values.put(header, new ArrayList());

        while((line = br.readLine()) != null) {
            // The -1 limit keeps trailing empty fields, so a row ending in a comma still yields
            // one field per column; each row needs at least as many fields as the header.
            String[] tmp = line.split(csv_split_by, -1);
            for(int i = 0; i < headers.size(); i++) {
                Object val;
                // Numeric fields are stored as Double and anything else as the raw string, so one
                // column can hold both types.
                try {
                    val = Double.valueOf(tmp[i]);
                }catch(NumberFormatException e) {
                    val = tmp[i];
                }
                this.values.get(headers.get(i)).add(val);
            }
        }
        br.close();
    }

}
