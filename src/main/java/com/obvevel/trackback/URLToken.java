/*
 * Splits a path-like string into named parts for TrackbackDao's insert.
 */
package com.obvevel.trackback;

import java.util.HashMap;
import java.util.StringTokenizer;

public class URLToken {

	public static HashMap Tokenize(String input, String delimiters) {
		
		HashMap map = new HashMap();
		String context;

		StringTokenizer tokens = new StringTokenizer(input, delimiters);
		
		int size= tokens.countTokens();
		
		// Fewer than three tokens yields an empty map; e.g. "/blog/tb/post/k1/42" split on "/"
		// gives five tokens, so type is "post", key "k1" and id "42", and empty runs between
		// delimiters are skipped.
		if( size >= 3 ){
			String[] token = new String[size];
			for(int i=0;i<token.length;i++){
				token[i] = tokens.nextToken();
			}

			// the last three tokens carry type, key and id
			map.put("type", token[size-3]);
			map.put("key" , token[size-2]);
			map.put("id"  , token[size-1]);

			context = "";
			if( size >= 4 ){
				for(int k=0;k<size-3;k++){
					context += "/"+token[k];
				}
			}
			
		}
		
		return map;
	}
}
