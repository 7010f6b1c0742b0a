package elletia.web.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * String 처리 클래스.
 *
 */
public class StringUtil{

	/**
	 * Pattern is year/month/day, then 24-hour hour and minute, with slashes and a space kept
	 * literally.
	 */
	private static DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * 날짜포맷 형식 정의
     * @param date 입력날짜
     * @return 날짜포맷(yyyy/MM/dd HH:mm)
     */
    public static String getDatePath(Date date){
    	String text = null;
		try{
			// A null date makes format throw; the catch prints it and the method returns null
			// instead of propagating.
			synchronized (df) {
				text = df.format(date);
			}
		}catch(Exception e){
	        System.out.println("Exception Util.getTempPath(Date date) : " + e);
	    } finally {
		
		}

	    return text;                                                                                                                                                   
    }

    /**
     * 입력된 String을 입력한 글자수만큼 끊어서 return 
     * @param inputStr 입력된 String
     * @param cnt 잘라낼 글자수
     * @return 줄바꿈(<br>)이 삽입된 String 값
     */
    public static String wrappedString(String inputStr, int cnt) {
        String wrapped = "";
        inputStr = nvl(inputStr, "");

        int i=0;
        // j counts characters on the current output line and i walks the input. A newline becomes
        // <br> and restarts the count. After every cnt characters another <br> is added, so
        // "abcde" with cnt 2 gives "ab<br>cd<br>e". With cnt 0 or less, only newlines break lines.
        for (int j=0; i<inputStr.length(); i++) {
            if (inputStr.charAt(i) == '\n') {
                wrapped = wrapped.concat("<br>");
                j = -1;
            }else{
                wrapped = wrapped.concat(String.valueOf(inputStr.charAt(i)));
            }

            if (j == (cnt - 1)) {
                wrapped = wrapped.concat("<br>");
                j = -1;
            }            
            j++;
        }
        System.out.println(wrapped);	
        return wrapped; 
        
    }
	
	/**
     * 입력된 source가 null일 경우 return value를 return.
	 * @param src 입력된 source
	 * @param ret source가 null일 경우 return value
	 * @return source
	 */
	public static String nvl(String src, String ret){
		// The literal "null" and the empty string both count as missing here, and the "null" check
		// is case-sensitive, unlike the int and three-argument overloads.
		if(src == null || src.equals("null") || src.equals(""))
			return ret;
		else
			return src;
	}	
	
	/**
     * source가 integer형 일 경우 integer처리시 null일 경우에 대한 처리.
     * Ex) integer parse 시 참조필드내 no_rel_cate_code(int)의 값이 null일 경우 
     * 예외가 발생함. 이러한 경우 default값을 return할수 있도록 처리함.
	 * @param src 입력된 source
	 * @param ret default
	 * @return	
	 */
	public static int nvl(String src, int ret){
		if(src == null || src.equalsIgnoreCase("null") || src.equals("")) //javascript에서 nvl('null'로 입력되어 올때의 처리보강
			return ret;
		else 
			return Integer.parseInt(src);
	 // javascirpt에서 'null'로 입력되어 올때의 처리보강
	}	
	
	/**
     * 입력된 source가 null일 경우 return value를 return.
	 * @param src 입력된 source
	 * @param ret source가 null일 경우 return value
	 * @param nval force defined Value
	 * @return String
	 */
	public static String nvl(String src, String ret, String nval){
		// A present src yields nval, never src itself.
		if(src == null || src.equalsIgnoreCase("null") || src.equals("")){
			return ret;
		} else {
			return nval;
		}
	 // javascirpt에서 'null'로 입력되어 올때의 처리보강		
	}
	
	/**
	 * cfm 가 src와 일치할경우 y_str 아닐경우 n_str 반환
	 * @param src
	 * @param cfm
	 * @param y_str
	 * @param n_str
	 * @return String
	 */
	public static String nvl(String src, String cfm, String y_str, String n_str){
		// src must not be null; a null cfm only gives n_str.
		if(src.equals(cfm)){
			return y_str;
		}else{
			return n_str;
		}
	}
	
	/**
	 * 입력된 String을 HTML형식으로 변환
	 * @param contents 입력된 String 값
	 * @return HTML 형식으로 변환된 String 값
	 */
	public static String getContents(String contents){
		StringBuffer str = new StringBuffer();
		String line = null;
		String result = null;
		try{
			if(contents != null){
				BufferedReader reader = new BufferedReader(new StringReader(contents));
				// readLine drops line terminators. Each line gets its own <BR> from BRToken, and
				// one more <BR> follows the last line. Empty contents give "<BR>"; null contents
				// give null.
				while((line = reader.readLine()) != null) {
					str.append(BRToken(line));
				}
				str.append("<BR>");
				result  = str.toString();
				reader.close();
			}
		}catch(Exception e){
	    	System.out.println("*** Exception : BoardManager.getContents() ***");
	    	System.out.println("Message : " + e);
	    } finally {
		
		}
		return result;	    
	}
	
	/**
	 * 입력된 String을 HTML형식으로 변환
	 * @param str 입력된 String 값
	 * @param trimcnt 한줄에 표시될 글자수
	 * @return HTML 형식으로 변환된 String 값
	 */
	public static String BRToken(String str, int trimcnt) {
	    StringBuffer sb = new StringBuffer();
	    int i = 0;
	    int cnt = 0;
	    i = str.length();

	    // Each pass shortens str by trimcnt, so the loop ends only for a positive trimcnt. Every
	    // chunk after the first is preceded by an extra <BR>, so "abcdefgh" with 3 gives
	    // "abc<BR><BR>def<BR>gh<BR>".
	    while (i > trimcnt) {
	        cnt++;
	        if (cnt == 1) {
	            sb.append(str.substring(0, trimcnt)).append("<BR>");
	        } else {
	            sb.append("<BR>").append(str.substring(0, trimcnt)).append("<BR>");
	        }
	        str = str.substring(trimcnt);
	        i = i - trimcnt;
	    }
	    sb.append(str);
	    sb.append("<BR>");
	    return sb.toString();
	}
	
	/**
	 * 입력된 String을 HTML형식으로 변환
	 * @param str 입력된 String 값
	 * @return HTML 형식으로 변환된 String 값
	 */	
	public static String BRToken(String str) {

	    StringBuffer sb = new StringBuffer();

	    int i = 0;
	    int cnt = 0;

	    i = str.length();
	    // Same wrapping as the two-argument form with the width fixed at 60.
	    while (i > 60) {
	        cnt++;

	        if (cnt == 1) {
	            sb.append(str.substring(0, 60)).append("<BR>");
	        } else {
	            sb.append("<BR>").append(str.substring(0, 60)).append("<BR>");
	        }
	        str = str.substring(60);
	        i = i - 60;
	    }
	    sb.append(str);
	    sb.append("<BR>");
	    return sb.toString();
	}
	
	/**
	 *	java I/F의 midB() II버젼
	 *  byte 단위로 문자열을 처리할 수 있다.
	 *	@param str		처리문자열 
	 *	@param start	byte에서의 처리개시 위치(1에서 시작) 
	 *	@param len		byte에서의 처리개시 위치에서의 byte 길이
	 *	@return 			슬라이스한 문자열
	 */
	public static String midB(String str, int start, int len){
		// Positions are 1-based byte counts where characters up to U+00FF count 1 and others 2.
		// For example, midB("ab가c", 3, 2) returns "가".
		int lenadd			= 0;
		int newstart	= -1;
		int newlen		= -1;
		if (str == null) return null;
		if (start <= 1)  newstart = 0;
		// A start past the total byte length, or a length below 1, returns "".
		if (start > lenB(str)) return "";
		if (len < 1) return "";
		for (int i = 0; i < str.length(); i++){
			char c = str.charAt(i);
			if (++lenadd >= start){
				if (newstart < 0) newstart = i;
			}
			if (!isSB(c)) lenadd++;
			if (lenadd >= start + len){
				newlen = i;
				break;
			}
		}
		return newlen == -1 ? str.substring(newstart) : str.substring(newstart, newlen);
	}
	
	/**
	 *	java I/F의 lenB()
	 *  byte 단위로 문자열의 길이를 취득한다.
	 *	@param		str	처리문자열 
	 *	@return			byte문자열의 길이
	 */
	public static int lenB(String str){
		int lenadd = 0;
		if (str != null)
			for (int i = 0; i < str.length(); i++)
				lenadd += isSB(str.charAt(i)) ? 1 : 2;
		return lenadd;
	}
	
	/**
	 *	반각문자만의 문자열인가?
	 *	@param		str	처리문자열 
	 *	@return			true 또는 false
	 */
	public static boolean isSB(String str){
		for (int i = 0; i < str.length(); i++)
			if (!isSB(str.charAt(i))) return false;
		return true;
	}
	
	/**
	 *	1문자가 반각문자인가를 판단한다.
	 *	@param		c	처리문자 
	 *	@return			true 또는 false
	 */
	public static boolean isSB(char c){
		boolean b = false;
		// Only code points up to U+00FF are half-width, so lenB("a가") is 3.
		if (c <= '\u00ff') b = true;
		return b;
	}
	
	/**
	 *	스트링 변환 처리
	 *	@param s 입력된 오브젝트
	 *	@return Object가 null 일때는 "" 변환 Object.tostring()
	 */
	public static String toString(Object s) {
		return s == null ? "" : s.toString();
	}
	
	/**
	 *	현재시간 리턴
	 *	@param format 변환할 날짜형식
	 *	@return 변환한 날짜
	 */
	public static String getSystemDate(String format) {
		DateFormat df = new SimpleDateFormat(format);
		return df.format(new java.util.Date());
	}
	
	//스트링 문자열 제거 메소드
	public static String removeString(String str, String rStr) {
		if (str == null) return "";
		// indexOf("") is always 0, so an empty rStr would loop forever without this return.
		if (rStr.length() == 0) return str;

		StringBuffer strBuff = new StringBuffer();

		int p = str.indexOf(rStr);
		strBuff.append(str);

		// The search restarts from the beginning after each deletion, so occurrences formed by a
		// removal also go: "aabb" minus "ab" ends as "".
		while(p != -1) {
			strBuff.delete(p, p + rStr.length());
			str = strBuff.toString();
			p = str.indexOf(rStr);
		}

		return strBuff.toString();
	}
	
	public static String quot(String text) {
        String s = text;
        // Doubles each single quote; pos jumps two past the quote so the inserted one is not
        // doubled again. "it's" becomes "it''s".
        for(int i=0, pos=0; pos <= s.length(); pos = i + 2) {
            for(i = pos; i < s.length(); i++) {
                if(s.substring(i, i+1).equals("'")) {
                    s = s.substring(0, i) + "''" + s.substring(i + 1);
                    break;
                }
            }
        }
        return s;
    }
	
	public static String addQuot(String str){
		// Null gives "" rather than a quoted empty string.
		return (str==null) ? "" : new StringBuffer().append("'").append( quot(str)).append("'").toString();
	}

}
