/*
 * Static text helpers for a web application: null defaulting, token splitting, clamped substrings,
 * padding, number and date formatting, quoting of SQL string literals, HTML escaping and tag
 * stripping, a hex encode/decode pair, and HTML-to-XML conversion through JTidy. The methods are
 * independent of one another, though many build on replace, rplc or nvl. The only shared state is
 * the character table and the date formatter set up once in the static initializer; the formatter
 * is used under a lock. Many helpers turn null into an empty string, but leftPadStr, rightPadStr,
 * URLDecode, encode, RemoveTag and the four-argument nvl need a non-null input.
 */
package elletia.fw.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import elletia.fw.logger.Log;

import org.w3c.tidy.Configuration;
import org.w3c.tidy.Tidy;

public class StringManager {

	public static final String EMPTY_STRING = "";

	public final static String dataDiv = "|";
	public final static String lineDiv = "∥";
	
	/**
	 * Character codes that encode writes as their own lowercase hex code instead of as uppercase
	 * hex of their encoded bytes.
	 */
	static BitSet dontNeedEncoding;
	/**
	 * Distance between an ASCII lowercase letter and its uppercase form, 32.
	 */
	static final int caseDiff = ('a' - 'A');
	/**
	 * One formatter shared by all callers; SimpleDateFormat keeps mutable state, so getDatePath
	 * formats under a lock on it.
	 */
	private static DateFormat df;
	
	static {

		// The 256-bit table marks ASCII letters, digits and the five characters space, '-', '_',
		// '.' and '*'.
		dontNeedEncoding = new BitSet(256);
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set(' ');
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
		df = new SimpleDateFormat("yyyyMMdd_HHmmss");
	}
		
    /**
     * Formats as eight date digits, an underscore and six time digits; if formatting throws, the
     * message is logged and null is returned.
     */
    public static String getDatePath(Date date) {
    	String text = null;
    	try {
    		synchronized (df) {
    			text = df.format(date);
    		}
		} catch (Exception e) {
			Log.debug("Exception Util.getTempPath(Date date) : "+e.getMessage());
		}
		return text;

    }
	/**
	 * Fields are counted by the delimiters seen so far, so empty fields keep their place:
	 * getToken(1, "a||c", "|") sees 'a', then the first '|' (i=1), then the second '|' (i=2),
	 * never matches index 1 and returns "", while index 2 returns "c".
	 */
	public static String getToken(int index,String tokstr, String divstr){

		// The delimiters come back as tokens, so an empty field still counts.
		StringTokenizer st     = new StringTokenizer(tokstr, divstr, true);
		StringBuffer rtnToken = new StringBuffer("");
		int          i         = 0 ;

		while( st.hasMoreTokens()){
			String next = st.nextToken();
			// A token is a delimiter when it is one of the characters in divstr.
			if(divstr.indexOf(next) >= 0){
				i++;
			}
			else if(index == i){
				rtnToken.append(next);
				break;
			}
		}

		if(rtnToken.toString().length() > 0){
			return rtnToken.toString().trim();
		}else{
			return "";
		}
	}
	/**
	 * Unlike getToken, empty fields are dropped here, so "a||c" gives [a, c]; a null input gives
	 * null, not an empty list.
	 */
	public static List getTokenList(String tokstr, String divstr){

		if (tokstr == null) return null;
		List				tokenArray	= new ArrayList();
		StringTokenizer st 				= new StringTokenizer(tokstr, divstr);
		int          i = 0 ;

		while( st.hasMoreTokens()){
			tokenArray.add(st.nextToken());
			i++;
		 } 

		return tokenArray;

	}

	/**
	 * Any non-null object becomes its String.valueOf text; null becomes "".
	 */
	public static String checkNull(Object str) {

        String returnVal = "";
        if(str != null ){
            returnVal = String.valueOf(str);
        }

        return returnVal;
	}
	
	/**
	 * Re-reads the string's bytes in one charset as text in another; if either charset is
	 * unsupported, the input is returned unchanged.
	 */
	public static String toKSC(String str) {

        if (str == null) return "";
		return stringConvert ("8859_1", "KSC5601", str);
	}
	
	public static String toENG(String str) {

        if (str == null) return "";
		return stringConvert ("KSC5601", "8859_1", str);
	}
	
	public static String stringConvert (String strFrom, String strTo, String str) {
		
        String value = null;

        try {
            value = new String(str.getBytes(strFrom), strTo);
        } catch(UnsupportedEncodingException e) {
            value = str;
        }
        return value;
	}
	
    
	/**
	 * Replaces non-overlapping matches from left to right, so replace("aaa", "aa", "b") gives
	 * "ba". A null argument, an empty src or an empty oldString gives "", not src.
	 */
	public static String replace(String src, String oldString, String newString) {
	 
	       if(src==null || newString==null || oldString==null){ return ""; }    
				 if(src.length()==0 || oldString.length()==0){ return ""; }
				 if(src.indexOf(oldString)<0){ return src; }
		  
	       StringBuffer str = new StringBuffer();
	       String remaining = new String("");
	
	       int     idx = 0;
	       int idx_inc = oldString.length();
	
	       remaining = new String(src);
		  
	       while((idx = remaining.indexOf(oldString)) > -1) {
	               if(idx ==0){
	                       str.append(newString);
	               }
	               else{
	                       str.append(remaining.substring(0,idx));
	                       str.append(newString);
	               }
	               remaining = new String(remaining.substring(idx + idx_inc));
	       }
	       str.append(remaining);
	       return(str.toString());
	}   
	
	
	/**
	 * Trims first, then clamps both indexes into 0..length; a start at or past the end gives "".
	 * Example: ("  abc ", 1, 10) trims to "abc", clamps 10 to 3 and returns "bc".
	 */
	public static String substring(String src, int s_idx, int e_idx) {
		
		if (src == null) return "";
		src = src.trim();
		
		if (s_idx < 0){
			s_idx = 0;
		} else if (s_idx > src.length()){
			s_idx = src.length();
		}
		
		if (e_idx < 0){
			e_idx = 0;
		} else if (e_idx > src.length()){
			e_idx = src.length();
		}
		
		if(s_idx == e_idx){
			return "";
		}else if(s_idx > e_idx){
			return "";	
		}
			
		return src.substring(s_idx, e_idx);
	}
	
	public static String substring(String src, int s_idx) {
		
		if (src == null) return "";
		src = src.trim();
		
		if (s_idx < 0){
			s_idx = 0;
		} else if (s_idx > src.length()){
			s_idx = src.length();
		}
		return src.substring(s_idx);
	}		

	/**
	 * Mode 1 shows a zero as a struck-out blank cell, mode 2 strikes out any value, and other
	 * modes return the trimmed text.
	 */
	public static String strikeFormat(String src, int mode) {
		
		if (src == null) return "";
		src = src.trim();

		if(mode == 1){
			if(src.equals("0")) src = "<s>&nbsp;&nbsp;&nbsp;&nbsp;</s>";
		}else if(mode == 2) {
			src = "<s>" + src + "</s>";
			
		}
				
		return src;
	}
	
	/**
	 * Groups thousands and keeps up to two decimals: "1234567.891" becomes "1,234,567.89". Text
	 * that is not a number returns the literal message "invalid argument".
	 */
	public static String commaFormat(String src) {

		if(src == null)
			return "";
		
        Double	v_double;
		
        try{
            v_double	= new Double(src);
        } catch (NumberFormatException nfe) {
            return ("invalid argument");
        } catch (NullPointerException npe) {
            return ("err-commaFormat(null)");
		}
		
        DecimalFormat df= new DecimalFormat("###,###,###.##");

		return df.format(v_double);
	}
	
	/**
	 * Drops every comma, so "1,234,567" becomes "1234567"; null returns an error text, not "".
	 */
	public static String numberFormat(String src){
		
        if(src == null)return ("err-numberFormat(null)");

        StringBuffer res		= new StringBuffer();
        StringTokenizer st	= new StringTokenizer(src, ",");

        try{
            while( st.hasMoreTokens()){
                res.append(st.nextToken());
            } 
        } catch (NoSuchElementException e){  
             	
		}  
		return res.toString();
	}

	public static String encodeQuot(String src) {

		return replace(src, "'", "''");
	}	
	
	/**
	 * Doubles single quotes and wraps the value for a LIKE match on both sides: O'Neil becomes
	 * '%O''Neil%'. Because replace returns "" for null or empty input, such input gives '%%'.
	 */
	public static String rtnLikeSqlType(String src) {
		
		src = replace(src, "'", "''");
		src = "%" + src + "%";
		src = "'" + src + "'";
			
		return src ;
		
	}
	
	
	public static String rtnRLikeSqlType(String src) {
		
		src = replace(src, "'", "''");
		src = src + "%" ;
		src = "'" + src + "'";
			
		return src ;
		
	}
	
	
	public static String rtnLLikeSqlType(String src) {
		
		src = replace(src, "'", "''");
		src = "%" + src  ;
		src = "'" + src + "'";
			
		return src ;
		
	}
	
	public static String escapeQuot(String src) 
	{
		return replace( src, "'", "''" );
	}

	public static String addQuot(String src){
	     if(src == null) return "";
	     
	     return new String("'" + src + "'");
	}

	/**
	 * nvl maps null, "" and "null" to "" before quoting, and add_flag 0 leaves the quotes off.
	 */
	public static String sqlCharType(String src, int add_flag) {

		src = nvl(src, "");
		src = encodeQuot(src);
		src = src.trim();

		if (add_flag == 0) {
			return new String(src);
		} else {
			return new String("'" + src + "'");
		}	
	}
	
	public static String sqlCharType(String src){
		
		src = nvl(src, "");
		src = encodeQuot(src);
		src = src.trim();
		return new String("'" + src + "'");
	}

	/**
	 * Removes only leading space characters, not tabs or other whitespace.
	 */
	public static String cutLspace(String src){
		
		if(src == null) return "";
		
		StringBuffer buff = new StringBuffer(src);

		while (buff.toString().startsWith(" ")){
			try{
				buff = new StringBuffer(buff.toString().substring(1));
			} catch (StringIndexOutOfBoundsException sioe){		
				return "";
			}
		}
		
		return buff.toString();
	}
	
	
	public static String cutRspace(String src){
		
		if(src == null) return "";
		
		StringBuffer buff = new StringBuffer(src);
		
		while (buff.toString().endsWith(" ")){
			try{		
				buff = new StringBuffer(buff.toString().substring(0, buff.length() - 1)); 
			} catch (StringIndexOutOfBoundsException sioe){
				return "";
			}
		}
		
		return buff.toString();
	}
	
	public static String cutLRspace(String src) {
		
         if(src == null)
             return "";
		return src.trim();
	}
	
	
	/**
	 * Only null or the exact empty string gives "NULL"; text of spaces alone is trimmed to "".
	 */
	public static String rtnNullChar(String src) {
		
		if(src == null || src.equals("")) {
			return "NULL";
		} else {
			return (src.trim());
		}
	}

	
	/**
	 * Null, blank text and any casing of "null" all give "&nbsp".
	 */
	public static String rtnNbspChar(String src) {
		
			if(src!=null)
				src = src.trim();
		if(src==null || src.equals("") || src.equalsIgnoreCase("null")){
			return "&nbsp";	
		}else{
			return src.trim();
		}
	}
		
	/**
	 * Inserts "<br>" after every cnt characters on a line, and turns each newline into "<br>" that
	 * restarts the count. With cnt 3, "abcdef" becomes "abc<br>def<br>": j reaches 2 after 'c', a
	 * break is added and j is reset to -1, then incremented to 0.
	 */
	public static String wrappedString(String inputStr, int cnt){
	
		String wrapped = "";
		inputStr = StringManager.nvl(inputStr, "");
		int i=0, j=0;
	
		while(!(i >= inputStr.length())) {
			if(inputStr.charAt(i) == '\n') {
				wrapped = wrapped.concat("<br>");
				j = -1;
			}else {
				wrapped = wrapped.concat(String.valueOf(inputStr.charAt(i)));
			}
			if(j == cnt -1) {
				wrapped = wrapped.concat("<br>");
				j = -1;
			}
			i++;
			j++;
		}

		// The result is also printed to standard output on each call.
		System.out.println(wrapped);
		return wrapped; 
	}
	
	/**
	 * Only the lowercase text "null" counts as null here, unlike the other overloads, which ignore
	 * case.
	 */
	public static String nvl(String src, String ret){
		
		if(src == null || src.equals("null") || src.equals("")){
			return ret;
		}else{
			return src;
		}
	}
	
	/**
	 * A non-empty value that is not an integer throws NumberFormatException from parseInt.
	 */
	public static int nvl(String src, int ret){
		
		if(src == null || src.equalsIgnoreCase("null") || src.equals("")){
			return ret;
		}else{
			return Integer.parseInt(src);
		}
	}
	
	/**
	 * Returns nval, not src, when src has a value, so it picks between two fixed texts.
	 */
	public static String nvl(String src, String ret, String nval){

		if (src == null || src.equalsIgnoreCase("null") || src.equals("")) {
			return ret;
		} else {
			return nval;
		}
	}
	
	/**
	 * src must not be null; the comparison is exact and case-sensitive.
	 */
	public static String nvl(String src, String cfm, String y_str, String n_str){
		
		if(src.equals(cfm)){
			return y_str;
		}else{
			return n_str;
		}
	}	
	
	/**
	 * Only null and the exact text "null" become ""; any other value, including "", is returned
	 * unchanged.
	 */
	public static String nvlnull(String src) {
		
		if(src == null){
			return "";
		}else if(src.equals("null")){
			return "";
		}else{
			return src;
		}
	}
	
	/**
	 * Text made only of whitespace also counts as null.
	 */
	public static boolean isNull(String src) {
		
		if(src == null){
			return true;
		}else if(src.trim().equals("")){
			return true;
		}
		
		return false;
	}	
	
	/**
	 * Appends padStr once for each missing character, so a multi-character padStr makes the result
	 * longer than size: ("7", 3, "0") gives "007", ("7", 3, "ab") gives "abab7". A src at or over
	 * size is returned trimmed and not cut.
	 */
	public static String leftPadStr(String src, int size, String padStr){
   		
   		String padding = "";
   		
   		src = src.trim();
   		
   		for(int i=0; i<(size-src.length()); i++){
   			padding += padStr;
   		}
   		
   		return padding + src;
	}
	
	public static String rightPadStr(String src, int size, String padStr){
   		
   		String padding = "";
   		
   		src = src.trim();
   		
   		for(int i=0; i<(size-src.length()); i++){
   			padding += padStr;
   		}
   		
   		return src + padding;
	}
	
	/**
	 * Because nvl treats "null" as empty, that text becomes len copies of fix. A value already len
	 * or longer is returned as it is; ("42", '0', 5) gives "00042".
	 */
	public static String fillLeftString(String src, char fix, int len) {
   		
   		src = StringManager.nvl(src, "");
   		src = src.trim();
   		
   		if(src.equals("")){
   		        StringBuffer ret = new StringBuffer(0);
   		        int i;
   		        for (i=0; i<len; i++) ret.append(fix);
				return(ret.toString());
		}
		
   		int src_len = src.length();
		
	        if (src_len >= len) return(src);
		
	        StringBuffer ret = new StringBuffer(0);
	        int i;

   		
   		for (i=0; i<len-src_len; i++) ret.append(fix);
	        ret.append(src);
		
		return(ret.toString());
	}

	public static String fillRightString(String src, char fix, int len) {
	        
	        src = StringManager.nvl( src, "" );
		src = src.trim();
		
		if(src.equals("")){
         	        StringBuffer ret = new StringBuffer(0);
		        int i;
	        	for (i=0; i<len; i++) ret.append(fix);

	        	return(ret.toString());
	        }
	
		int src_len = src.length();

			if (src_len >= len) return(src);

		StringBuffer ret = new StringBuffer(0);
		int i;

		ret.append(src);
		for (i=0; i<len-src_len; i++) ret.append(fix);
	
		return(ret.toString());

	}

	/**
	 * Inserts fill after the fourth and sixth characters, so any non-empty input needs at least
	 * six characters: ("12345678", "-") gives "1234-56-78".
	 */
	public static String strToDateForm(String src, String fill) {
		
		src = StringManager.nvl(src, "");
		src = src.trim();

		if (!src.equals("")) {
			src = src.substring(0, 4) + fill + src.substring(4,6) + fill
					+ src.substring(6);
		}

		return src;
	}
	
	
	/**
	 * Only checks for a '%' sign; it does not check that the escapes are well formed.
	 */
	public static boolean isURLEncoded(String param) {

		if (param.indexOf('%')== -1)
		  return false;
		else
		  return true;
	}
	
	/**
	 * Each '%' must be followed by two hex digits. Each escape becomes one byte, other characters
	 * are written as their low eight bits, '+' stays as it is, and the bytes are decoded with the
	 * platform charset.
	 */
	public static String URLDecode(String param) {

		ByteArrayOutputStream out = new ByteArrayOutputStream(param.length());
		for (int i=0; i < param.length() ; i++) {
		  if (param.charAt(i) == '%') {
		    out.write((char)Integer.valueOf(param.substring(i+1,i+3),16).intValue());
		    i+=2;
		  } else {
		    out.write(param.charAt(i));
		  }
		}
		return out.toString();
	}

	/**
	 * Writes every character as hex: those in dontNeedEncoding as the lowercase hex of their code,
	 * others as the uppercase hex of the bytes the platform charset gives them. "a b" becomes
	 * "612062", which decode turns back.
	 */
	public static String encode(String s) {

		char caseDiff = ('a' - 'A');
		int initialSize = 10;
		StringBuffer	out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(initialSize);
		OutputStreamWriter writer = new OutputStreamWriter(buf);

		for (int i = 0; i < s.length(); i++) {
		    int c = s.charAt(i);
		
		    // Codes above 255 fall outside the 256-bit table and take the byte path.
		    if (dontNeedEncoding.get(c)) {
		
		        out.append(Integer.toHexString(c));
		    } else {
		
		        try {
	        			// The writer is flushed after each character so that buf holds exactly
	        			// that character's bytes; buf is reset afterwards to start the next one
	        			// empty.
	        			writer.write(c);
	        			writer.flush();
		        } catch(IOException e) {
		        			buf.reset();
		    			continue;
		        }
		        byte[]	ba = buf.toByteArray();
		
		        // upper-case hex of each encoded byte
		        for (int j=0; j<ba.length; j++) {
		            char	ch = Character.forDigit((ba[j] >> 4) & 0x0F,16);
		
		            // Character.forDigit returns lowercase letters, and subtracting caseDiff turns
		            // them into uppercase.
		            if (Character.isLetter(ch)) ch -= caseDiff;
				out.append(ch);
				ch = Character.forDigit(ba[j] & 0x0F,16);
				if (Character.isLetter(ch)) ch -= caseDiff;
				out.append(ch);
		        }
				buf.reset();
			}
		}
		return out.toString();
	}

	/**
	 * Reads the input as pairs of hex digits, one byte per pair, maps them to bytes through
	 * ISO-8859-1 and decodes them with the platform charset. An odd length or a non-hex pair is
	 * logged and gives "".
	 */
	public static String decode(String str) {
		byte[] buf = new byte[0];
		String strBuf = null;
		try{
			StringBuffer sb = new StringBuffer();
			
			for(int i=0; i < str.length(); i+=2){
				sb.append( (char) Integer.parseInt(str.substring(i,i+2),16));
			}
			strBuf = sb.toString();
			buf = strBuf.getBytes("8859_1");
		} catch (Exception e){
			Log.debug("decode : "+e.getMessage());	
		}
		return new String(buf); 
	}
	
	/**
	 * Only eight-character values are split, as "12345678" into "1234-56-78"; values of any other
	 * length are returned unchanged.
	 */
	public static String getDateFormat(String dt){
		String re = "";
	
		if(dt == null){
			return re;
		}
	
		if(dt.length() != 8){
			re = dt;
		}else {
			re = dt.substring(0, 4) + "-";
			re += dt.substring(4, 6) + "-";
			re += dt.substring(6);
		}
	
		return re;
	}
	
	public static String getMonthFormat(String dt){
		String re = "";
	
		if(dt == null){
			return re;
		}
	
		if(dt.length() != 6){
			re = dt;
		}else {
			re = dt.substring(0, 4) + "-";
			re += dt.substring(4, 6); 
		}
	
		return re;
	}
	
	public static String getDateFormatDot(String dt){
		String re = "";
	
		if(dt == null){
			return re;
		}
	
		if(dt.length() != 8){
			re = dt;
		} else {
			re = dt.substring(0, 4) + ".";
			re += dt.substring(4, 6) + ".";
			re += dt.substring(6);
		}
	
		return re;
	}
	
	/**
	 * Counts characters below code 256 as one unit and all others as two, and stops at cutLength
	 * units. A two-unit character is not started within three units of the limit. Cut text ends in
	 * "..": ("abcdefg", 5) gives "abcde..". "<br>" counts as one space.
	 */
	public static String subTitle(String title,int cutLength){	
		
		if(title==null) return null;
		title = replace(title,"<br>"," ");
		int len = title.length();
		int cnt = 0;

		int i = 0;
		while (i < len && cnt < cutLength){
		    if (title.charAt(i) < 256){
		    	cnt++;
		    } else if (cnt >= cutLength-3) {
		    	 break;
		    }else{
		        
		        cnt += 2;		    	
		    }
		    i++;
		}
		
		if (i < len){
		    title = title.substring(0, i);
		    title = title + "..";
		} 

		return title;	
	}
	
	/**
	 * Null, "" and "null" all give "". Modes other than those listed return the text unchanged.
	 */
	public static String encodeHTMLSpecialChar(String str, int mode) {

		if (str != null && !"".equals(str) && !"null".equals(str)) {
			switch (mode) {
			case 1:
				str = rplc(str, "<", "&lt;");
				str = rplc(str, ">", "&gt;");
				str = rplc(str, "\"", "&quot;");
				break;
			case 2:
				str = Pattern.compile("<sc", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("<x-sc");
				str = Pattern.compile("<title", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("<x-title");
				break;
			case 3:
				str = rplc(str, "<", "&lt;");
				str = rplc(str, ">", "&gt;");
				str = rplc(str, "\"", "&quot;");
				str = rplc(str, " ", "&nbsp;");
				str = rplc(str, "\n", "<br>");
				break;
			case 11:
				str = rplc(str, " ", "&nbsp;");
				str = rplc(str, "\n", "<br>");
				break;
			case 12:
				// "&amp;" is turned back after "&lt;", "&gt;" and "&quot;", so text such as
				// "&amp;lt;" ends as the literal "&lt;", not as "<".
				str = rplc(str, "<br>", "\n");
				str = rplc(str, "&lt;", "<");
				str = rplc(str, "&gt;", ">");
				str = rplc(str, "&quot;", "\"");
				str = rplc(str, "&amp;", "&");
				str = rplc(str, "&nbsp;", " ");
				break;
			case 13:
				str = Pattern.compile("<sc", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("<x-sc");
				str = Pattern.compile("<title", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("<x-title");
				str = rplc(str, "\n", "<br>");
				break;
			case 14:
				// Removes the listed characters and words from the text instead of escaping them.
				str = rplc(str, "<", "");
				str = rplc(str, ">", "");
				str = rplc(str, "\"", "");
				str = rplc(str, "'", "");
				str = rplc(str, "=", "");
				str = rplc(str, "'", "");
				str = rplc(str, "\"", "");
				str = rplc(str, "\"", "");
				str = rplc(str, "null", "");
				str = rplc(str, "#", "");
				str = rplc(str, "xp_cmdshell", "");
				str = rplc(str, "--", "");
				str = rplc(str, ";", "");
				str = rplc(str, "*", "");


				if (str.toLowerCase().indexOf("select") > -1) {
					// The exact uppercase word is removed first, then any other casing through a
					// case-insensitive pattern.
					str = rplc(str, "SELECT", "");
					str = Pattern.compile("select", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("");
				}

				if (str.toLowerCase().indexOf("union") > -1) {
					str = rplc(str, "UNION", "");
					str = Pattern.compile("union", Pattern.CASE_INSENSITIVE).matcher(str).replaceAll("");
				}
				break;
			}
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * Replaces from the end of the string toward the start, so positions still to be replaced are
	 * not shifted by earlier edits. Overlapping matches are resolved from the right: rplc("aaa",
	 * "aa", "b") gives "ab", while replace gives "ba". A null newString counts as "".
	 */
	public static String rplc(String mainString, String oldString, String newString) {
		
		if (mainString == null) {
			return null;
		}
	
		if ((oldString == null) || (oldString.length() == 0)) {
			return mainString;
		}
	
		if (newString == null) {
			newString = "";
		}
	
		int i = mainString.lastIndexOf(oldString);

		if (i < 0)
			return mainString;
	
		StringBuffer mainSb = new StringBuffer(mainString);
	
		while (i >= 0) {
			mainSb.replace(i, (i + oldString.length()), newString);
			// The next search starts one match length back from the last hit in the unchanged
			// original, so matches are never counted twice.
			i = mainString.lastIndexOf(oldString, i - oldString.length());
		}
	
		return mainSb.toString();
	}
	
	
	/**
	 * Escapes '&' and double quotes and turns line breaks into "<br/>", except breaks that
	 * directly follow a '>', which are kept as real line breaks.
	 */
	public static String convertHtml(String src) {
	  
		if (src == null) return "";
		

		src = replace(src, "&#8228;", "\u318d");
		src = replace(src, "&", "&amp;");
		// Folds a doubled escape back to a single one, so "&amp;" already in the input does not
		// become "&amp;amp;".
		src = replace(src, "&amp;amp;", "&amp;");
		
		src = replace(src, "\"", "&#34;"); 
		// A break pair between two tags is swapped for a one-character placeholder first, then a
		// single break after a tag, so the general separator replacement cannot reach them. The
		// longer pattern must come first, or its first break would be taken by the shorter one.
		src = replace(src, ">"+System.getProperty( "line.separator" )+System.getProperty( "line.separator" )+"<", new String(new byte[]{29}));			
		src = replace(src, ">"+System.getProperty( "line.separator" ), new String(new byte[]{28}));
		src = replace(src, System.getProperty( "line.separator" ), "<br/>");
		// Restores the placeholders as the original tag and line-break sequences.
		src = replace(src, new String(new byte[]{29}), ">"+System.getProperty( "line.separator" )+System.getProperty( "line.separator" )+"<" );
		src = replace(src, new String(new byte[]{28}), ">"+System.getProperty( "line.separator" ));


		return src;
	}
	
	
	/**
	 * Same line-break handling as convertHtml, but double quotes are left as they are, and the
	 * escaping of '&' is undone for "&nbsp;", numeric references, "&lt;" and "&gt;" so that
	 * entities in the input still render.
	 */
	public static String convertHtmlView(String src) {
	  
		if (src == null) return "";
	
		src = replace(src, "&#8228;", "\u318d");
		src = replace(src, "&", "&amp;");
		src = replace(src, "&amp;amp;", "&amp;");	
		src = replace(src, "&amp;nbsp;", "&nbsp;");	
		src = replace(src, "&amp;#", "&#");
		src = replace(src, "&amp;lt;", "&lt;");	
		src = replace(src, "&amp;gt;", "&gt;");	

		src = replace(src, ">"+System.getProperty( "line.separator" )+System.getProperty( "line.separator" )+"<", new String(new byte[]{29}));			
		src = replace(src, ">"+System.getProperty( "line.separator" ), new String(new byte[]{28}));
		src = replace(src, System.getProperty( "line.separator" ), "<br/>");
		src = replace(src, new String(new byte[]{29}), ">"+System.getProperty( "line.separator" )+System.getProperty( "line.separator" )+"<" );
		src = replace(src, new String(new byte[]{28}), ">"+System.getProperty( "line.separator" ));

		
		return src;
	}
	
	
	/**
	 * Removes script, style, option and head blocks together with their content, and only then
	 * strips every remaining tag; the generic tag pattern must run last, or it would remove the
	 * block tags and leave their content behind.
	 */
	public static String RemoveTag(String tag_str) {
		
		Pattern HTML_SCRIPT = Pattern.compile("\\<script[^>]*?>.*?\\<\\/script\\>", Pattern.CASE_INSENSITIVE);
		Pattern HTML_STYLE = Pattern.compile("\\<style[^>]*?>.*?\\<\\/style\\>", Pattern.CASE_INSENSITIVE);
		Pattern HTML_OPTION = Pattern.compile("\\<option[^>]*?>.*?\\<\\/option\\>", Pattern.CASE_INSENSITIVE);
		Pattern HTML_HEAD = Pattern.compile("\\<head\\>(.*?)\\<\\/head\\>", Pattern.CASE_INSENSITIVE);
		Pattern HTML_TAG = Pattern.compile("\\<.*?\\>", Pattern.CASE_INSENSITIVE);

		
		tag_str = HTML_SCRIPT.matcher(tag_str).replaceAll("");

		tag_str = HTML_STYLE.matcher(tag_str).replaceAll("");

		tag_str = HTML_OPTION.matcher(tag_str).replaceAll("");
		
		tag_str = HTML_HEAD.matcher(tag_str).replaceAll("");
		
		tag_str = HTML_TAG.matcher(tag_str).replaceAll("");

		tag_str = tag_str.trim();
		
		return tag_str;
	}	
	
	/**
	 * Runs the HTML through JTidy as UTF-8 to get XML output with no doctype, no line wrapping and
	 * no messages. It then keeps only the text between the end of the first "<body" tag and
	 * "</body>"; if there is no body tag, the whole output is returned.
	 */
	public static String chgHtmlToXmlType(String htmlContentBody) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Tidy tidy = new Tidy();
		
        tidy.setCharEncoding(Configuration.UTF8);
        tidy.setXmlOut(true);
        tidy.setSpaces(3);
        tidy.setDocType("omit");
        tidy.setTidyMark(false);
        tidy.setIndentAttributes(false);
        tidy.setWraplen(0);
        tidy.setQuiet(true);
        tidy.setShowWarnings(false);
        
		tidy.parse(new ByteArrayInputStream(htmlContentBody.getBytes("utf-8")), out);
		
		htmlContentBody =  out.toString("utf-8");
		
		int idx = htmlContentBody.indexOf("<body");
		
		if(idx > -1){
			int sidx = htmlContentBody.indexOf(">", idx);
			htmlContentBody = htmlContentBody.substring(sidx+1, htmlContentBody.indexOf("</body>"));
		}
		
		return htmlContentBody;
	}
}
