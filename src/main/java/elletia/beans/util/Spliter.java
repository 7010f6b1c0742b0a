/*
 * Splits a string on a literal delimiter, not a regular expression, with an optional cap on the
 * number of pieces. Both versions walk the string with indexOf and collect the text before each
 * delimiter. The remainder is added only if it is non-empty, so a trailing delimiter yields no
 * empty last piece, while leading or consecutive delimiters produce empty strings.
 */
package elletia.beans.util;

import java.util.ArrayList;

public class Spliter {

	/**
	 * The loop cuts at most n-1 times and the rest goes whole into the last piece: split("a,b,c",
	 * ",", 2) takes "a", then stops with num 1 and adds "b,c"; n of 1 or less returns the whole
	 * string, and an empty source returns an empty array.
	 */
	public static String[] split(String src, String delim, int n) {
		if (src == null)
			return null;

		ArrayList list = new ArrayList();
		int start = 0;
		int num = 0;
		int i = src.indexOf(delim, start);

		while ((num < n - 1) && (start < src.length()) && (i != -1)) {
			String data = src.substring(start, i);
			list.add(data);
			start = i + delim.length();
			i = src.indexOf(delim, start);
			num++;
		}

		if (start < src.length())
			list.add(src.substring(start));

		String re[] = new String[list.size()];
		re = (String[]) list.toArray(re);
		return re;
	}

	/**
	 * Unlike the capped version, a null source raises NullPointerException at indexOf.
	 */
	public static String[] split(String src, String delim) {
		ArrayList list = new ArrayList();
		int start = 0;
		int i = src.indexOf(delim, start);

		// Example: "a,,b," gives "a", "" and "b", with no piece after the final comma.
		while ((start < src.length()) && (i != -1)) {
			String data = src.substring(start, i);
			list.add(data);

			start = i + delim.length();
			i = src.indexOf(delim, start);
		}

		if (start < src.length())
			list.add(src.substring(start));

		String re[] = new String[list.size()];
		re = (String[]) list.toArray(re);

		return re;
	}

	/**
	 * Prints each piece between colons so that empty strings and spaces stay visible.
	 */
	public static void main(String args[]) {
		String src = "  ,  TE S T  , ";
		String delim = " ";
		String re[] = null;

		re = split(src, delim);

		for (int i = 0; i < re.length; i++)
			System.out.println(":" + re[i] + ":");
		System.out.println(":::::::::::::::::::");

		re = split(src, delim, 4);

		for (int i = 0; i < re.length; i++)
			System.out.println(":" + re[i] + ":");
	}
}
