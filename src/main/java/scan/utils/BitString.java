/*
 * Holds a bit sequence as a string of '0' and '1' characters that grows by appending and is
 * rewritten in place by flipbit and complement; xor builds a new instance from two sequences, and
 * filter uses the sequence as a mask over a list.
 */
package scan.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BitString
{
	private String bits;
	
	public BitString()
	{
		bits = "";
	}
	
	/**
	 * Left-pads the binary form of dec with zeros to nbit characters, e.g. dec 5 with nbit 4 gives
	 * "0101"; if the binary form is already longer than nbit, no padding is added.
	 */
	public BitString(int dec, int nbit)
	{   
		String tmp = Integer.toBinaryString(dec);
        String padding = StringUtils.repeat("0", nbit-tmp.length());
        bits = padding + tmp;
	}
	
	public BitString(BitString bits)
	{
		this.bits = bits.getBits();
	}
	
	public BitString(String bits)
	{
		this.bits = bits;
	}

	public void addBit(boolean b)
	{
		if(b == true)
			this.bits = this.bits + "1";
		else
			this.bits = this.bits + "0";
	}
	
	public void addBit(int b)
	{
		this.bits = this.bits + String.valueOf(b);
	}
	
	public void addBit(char b)
	{
		this.bits = this.bits + b;
	}
	
	public String getBits()
	{
		return bits;
	}
	
	public char getBit(int pos)
	{
		return bits.charAt(pos);
	}
	
	public Integer toDec()
	{
        return Integer.valueOf(bits,2);
	}

	public int length()
	{
		return bits.length();
	}
	
	public void flipbit(int pos)
	{
		StringBuilder sb = new StringBuilder(bits);
		
		if(sb.charAt(pos) == '1')
			sb.setCharAt(pos, '0');
		else
			sb.setCharAt(pos, '1');
		
		bits = sb.toString();
	}
	
	/**
	 * Keeps the list elements whose position holds '1', e.g. "101" over [a, b, c] gives [a, c];
	 * the list needs at least length() entries.
	 */
	public List filter(List list)
	{
		List new_list = new ArrayList();
		for(int i = 0; i < this.bits.length(); i++) {
			if(bits.charAt(i) == '1') {
				new_list.add(list.get(i));
			}
		}
		return new_list;
	}

	public void complement()
	{
		for(int i = 0; i < this.bits.length(); i++)
			flipbit(i);
	}
	
	public String toString()
	{   
		return bits;
	}

	/**
	 * Compares position by position over this sequence's length, so other must be at least as
	 * long.
	 */
	public BitString xor(BitString other)
	{
		String new_str = "";
		for(int i = 0; i < this.bits.length(); i++) {
			if(this.bits.charAt(i) == other.bits.charAt(i)) {
				new_str += "0";
            } else {
				new_str += "1";
            }
        }
		return new BitString(new_str);
	}
	
	public Integer sumBits()
	{
        Integer sum = 0;
		for(int i = 0; i < this.bits.length(); i++)
		    sum += Integer.valueOf(this.bits.substring(i,i+1));
		    
        return sum;
    }
}
