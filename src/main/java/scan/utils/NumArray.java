package scan.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

//Extension of ArrayList that simplifies operations with various types of numeric values
public class NumArray
    extends ArrayList<Number>
{
	public NumArray() {
		super();
	}

	/**
	 * Each character is read as one decimal digit, e.g. "1203" gives [1, 2, 0, 3]. Any non-digit
	 * throws.
	 */
	public NumArray(String str) {
    	super();
        
		for(int i = 0; i < str.length(); i++)
			this.add(Integer.parseInt(""+str.charAt(i)));
	}

    public NumArray(List<? extends Number> array) {
    	super();
        this.addAll(array);
    }
    
    /**
     * Inclusive range of Integers. If first is greater than last, the array is empty.
     */
    public NumArray(int first, int last) {
		super();

        for(int i = first; i <= last; i++)
            this.add(i);
    }
   
    /**
     * Splits the decimal digits into Long elements, e.g. 402 gives [4, 0, 2]. A minus sign would
     * throw.
     */
    public NumArray(Long val) {
	    super();
        String str = val.toString();
        for(int i = 0; i < str.length(); i++)
            this.add(Long.valueOf(String.valueOf(str.charAt(i))));
	}
    
    public NumArray(Integer val) {
	    super();
        String str = val.toString();
        for(int i = 0; i < str.length(); i++)
            this.add(Integer.valueOf(String.valueOf(str.charAt(i))));
	}

    /**
     * The first element decides the type, and every element must share it or the cast throws.
     * Other types, such as Float, give 0.
     */
    public Number sum() {
		if(this.isEmpty())
			return Integer.valueOf(0);
		if(this.get(0) instanceof Integer)
			return sumInt();
        else if (this.get(0) instanceof Long)
            return sumLong();
        else if(this.get(0) instanceof Double)
            return sumDouble();
		
		return Integer.valueOf(0);
	}

	private Integer sumInt() {
        Integer res = 0;
		for(Number num : this)
		    res += (Integer) num;

        return res;
    }

	private Long sumLong() {
        Long res = 0L;
        for(Number num : this)
            res += (Long) num;

        return res;
    }

    private Double sumDouble() {
        Double res = 0.0;
        for(Number num : this)
            res += (Double) num;

        return res;
    }

    // For integer type NumArray, convert to integer value
    public Integer intArray2Dec() {
		Integer res = 0;
		for(int i = 0; i < this.size(); i++)
            res = (int)(res + (Integer) this.get(this.size()-1-i) * Math.pow(10, i));

        return res;
	}

    // For long type NumArray, convert to Long value
    public Long intArray2LongDec() {
        Long res = 0L;
        for(int i = 0; i < this.size(); i++)
            res += this.get(this.size()-1-i).longValue() * (long) Math.pow(10, i);

        return res;
    }

    // For integer type NumArray, return the maximum value
    public Integer maxIntArray() {
		// The search starts from 0, so an empty or all-negative array gives 0.
		Integer max = 0;
		for(Number val : this) {
		    if((Integer) val > max)
                max = (Integer) val;
        }

        return max;
	}

    // For long type NumArray, return the maximum value
    public Long maxLongArray() {
        Long max = 0L;
        for(Number val : this) {
            if((Long) val > max)
                max = (Long) val;
        }

        return max;
    }

    // For double type NumArray, return the maximum value
    public Double maxDoubleArray() {
        Double max = 0.0;
        for(Number val : this) {
            if((Double) val > max)
                max = (Double) val;
        }

        return max;
    }


    // For integer type NumArray, return the location of a maximum value
    public Integer maxIndex() {
		// Returns -1 when the array is empty or no value exceeds 0. On ties the first position
		// wins.
		Integer max = 0;
        Integer index = -1;

        for(int i = 0; i < this.size(); i++) {
		    Integer val = (Integer) this.get(i);
            if(val > max) {
                max = val;
                index = i;
            }
        }

        return index;
    }

    // For long type NumArray, return the location of a maximum value
    public Integer maxLongIndex() {
        Long max = 0L;
        Integer index = -1;

        for(int i = 0; i < this.size(); i++) {
            Long val = (Long) this.get(i);
            if(val > max) {
                max = val;
                index = i;
            }
        }

        return index;
    }

    // For double type NumArray, return the location of a maximum value
    public Integer maxDoubleIndex() {
        Double max = 0.0;
        Integer index = -1;

        for(int i = 0; i < this.size(); i++) {
            Double val = (Double) this.get(i);
            if(val > max) {
                max = val;
                index = i;
            }
        }

        return index;
    }

    // For integer type NumArray, return the minimum value and its location
    public List<Integer> min() {
        List ret = new ArrayList();

        // Values at or above 1000000000 are never picked up. Returns [minimum, index], with index
        // -1 when nothing is found.
        Integer min = 1000000000;
        Integer min_ind = -1;
        for(int i = 0; i < this.size(); i++) {
            if((Integer) this.get(i) < min){
                min = (Integer)this.get(i);
                min_ind = i;
            }
        }

        ret.add(min);
        ret.add(min_ind);

        return ret;
    }

    // For a double type NumArray, return the minimum value and its location
    public List<Number> minDouble() {
        List ret = new ArrayList();

        Double min = 1000000000.0;
        Integer min_ind = -1;
        for(int i = 0; i < this.size(); i++) {
            if((Double) this.get(i) < min){
                min = (Double)this.get(i);
                min_ind = i;
            }
        }

        ret.add(min);
        ret.add(min_ind);

        return ret;
    }

    // For a given NumArray, return index to shuffle. The input NumArray is shuffled with the new order.
    public NumArray shuffle()
    {
        // Returns the permutation used. Element i becomes old element new_order[i], e.g. [a, b, c]
        // with order [2, 0, 1] becomes [c, a, b].
        List<Number> tmp = new ArrayList(this);
        this.clear();
        NumArray new_order = new NumArray(0, tmp.size()-1);
        NumArray ini_order = new NumArray(0, tmp.size()-1);
        // The draw is repeated until the order differs from the identity. The size check stops an
        // endless loop for zero or one element.
        do {
            Collections.shuffle(new_order);
        }while(new_order.equals(ini_order) && ini_order.size() > 1);

        for(int i = 0; i < new_order.size(); i++)
            this.add(tmp.get(new_order.get(i).intValue()));

        return new_order;
    }

    // Find a value from a NumArray. Return the index of NumArray if the value is in NumArray. If not, return -1
    public Integer find(Number val)
    {
        // Objects.equals compares types too, so Integer 1 does not match Long 1.
        for(int i = 0; i < this.size(); i++)
            if(Objects.equals(this.get(i), val)) {
                return i;
            }

        return -1;
    }

    // Sort NumArray using index. The input NumArray is sorted with the given NumArray.
    public void sort(NumArray ind)
    {
        // This[i] becomes old this[ind[i]], applying an order returned by shuffle. The index
        // elements must be Integer.
        List<Number> arr2 = new ArrayList();

        for(int i = 0; i < this.size(); i++)
            arr2.add(this.get(((Integer) ind.get(i)).intValue()));

        this.clear();
        this.addAll(arr2);
    }

    // Reorder NumArray following the ascending order of the given index NumArray
    public void invSort(NumArray ind)
    {
        // Undoes sort. Each step takes the position of the smallest remaining index, then marks it
        // with 100000000 so min skips it. With ind [2, 0, 1], [c, a, b] becomes [a, b, c].
        NumArray tmp_ind = (NumArray) ind.clone();

        List<Number> arr2 = new ArrayList();
        for(int i = 0; i < ind.size(); i++) {
            List<Integer> tmp = tmp_ind.min();
            arr2.add(this.get(tmp.get(1)));
            tmp_ind.set(tmp.get(1), 100000000);
        }

        this.clear();
        this.addAll(arr2);
    }

    /**
     * This overloads rather than overrides equals(Object). It is chosen only when the argument's
     * static type is NumArray, as in shuffle.
     */
    public boolean equals(NumArray other)
    {
        if(this.size() != other.size())
            return false;

        for(int i = 0; i < this.size(); i++ )
            if(!this.get(i).equals(other.get(i)))
                return false;

        return true;
    }

    /**
     * Returns a copy of positions i to j-1, not a view. Changes to it do not reach this array.
     */
    @Override
    public NumArray subList(int i, int j) {
        NumArray arr = new NumArray();
        for(int k = i; k < j; k++) {
            arr.add(this.get(k));
        }
        return arr;
    }
}
