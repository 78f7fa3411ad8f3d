/*
 * Checks NumArray: shuffle returns an index that, passed to sort, reorders a copy of the original
 * the same way and, passed to invSort, restores the original; digits "1213" read back as int and
 * long 1213, and find gives the index of 3 (3) or -1.
 */
package scan.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NumArrayTest {

    @Test
    public void theShuffleIndexSortsAndSortsBack() {
        NumArray values = new NumArray(Arrays.asList(10, 20, 30, 40));
        NumArray shuffled = new NumArray(values);
        NumArray ind = shuffled.shuffle();
        NumArray sorted = new NumArray(values);
        sorted.sort(ind);
        assertEquals(shuffled, sorted);
        shuffled.invSort(ind);
        assertEquals(values, shuffled);
    }

    @Test
    public void digitsReadAsANumberKeepTheirOrderAndFindTakesIntegers() {
        NumArray digits = new NumArray("1213");
        assertEquals(Integer.valueOf(1213), digits.intArray2Dec());
        assertEquals(Long.valueOf(1213L), digits.intArray2LongDec());
        assertEquals(Integer.valueOf(3), digits.find(3));
        assertEquals(Integer.valueOf(-1), digits.find(7));
    }
}
