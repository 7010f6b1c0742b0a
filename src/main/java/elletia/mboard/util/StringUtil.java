/*
 * Text helpers for board output: date formatting with one shared formatter, substitution of
 * defaults for null or empty database values, and insertion of br tags at line ends or fixed
 * widths. getContents runs each input line through the sixty-character BRToken.
 */
package elletia.mboard.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
	/**
	 * One SimpleDateFormat shared by all callers; SimpleDateFormat is not thread-safe, which is
	 * why getDatePath locks on it.
	 */
	private static DateFormat df;
	
	static {
		df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	}

	public static String getDatePath(Date date) {
		String text = null;

		try {
			synchronized (df) {
				// A null date makes format throw; the exception is printed and null is returned.
				text = df.format( date);
			}
		} catch (Exception e) {
			System.out.println("Exception Util.getTempPath(Date date) : " + e);
		} finally {
		return text;
		}
	}
	
	
	/**
	 * 문자열을 길이만틈 자른다.
	 */
	public static String wrappedString (String inputStr ,int cnt) {
		// Copies inputStr into a new string, turning newlines into <br> and adding <br> after
		// every cnt characters on a line: with cnt 3, abcdefg becomes abc<br>def<br>g. Null or the
		// text null gives an empty result.
		String tmpStr = "";
		inputStr = nvl(inputStr,"");
		int i = 0;
		int j = 0;
		while(i < inputStr.length())
		{
			if( inputStr.charAt(i) == '\n' ) {
				tmpStr = tmpStr.concat("<br>");
				// Set to -1 so the increment below restarts the count at 0 for the next line.
				j=-1;
			}else{
				tmpStr = tmpStr.concat(String.valueOf(inputStr.charAt(i)));
			}
			if(j == cnt-1)
			{
				tmpStr = tmpStr.concat("<br>");
				j=-1;
			}
			i++;j++;
		}
		System.out.println(tmpStr);
		return tmpStr;
	}

	/**
	 * DB 쿼리에서 get한 데이터 중, null값을 바꾸어 줌.
	 * @param	String	src	: RS값
	 * @param	String	ret	: 대체할값
	 * @return	String
	 */
	public static String nvl(String src, String ret) {
		// The literal text null counts as missing here, case-sensitively, while the int and
		// three-argument forms ignore case.
		if (src == null || src.equals("null") || src.equals("")) {
			return ret;
		} else {
			return src;
		}
	}
	public static int nvl(String src, int ret) {
		if (src == null || src.equalsIgnoreCase("null") || src.equals("")) {
			return ret;
		} else {
			// Non-numeric text throws NumberFormatException.
			return Integer.parseInt(src);
		}
	}
	public static String nvl(String src, String ret, String nval) {
		if (src == null || src.equalsIgnoreCase("null") || src.equals("")) {
			return ret;
		} else {
			// Returns nval rather than src when a value is present.
			return nval;
		}
	}
	/*
		src랑 cfm을 비교해서 같으면 y_str, 다르면 n_str을 내놓는다.
	*/
	public static String nvl(String src, String cfm, String y_str, String n_str) {
		// src must not be null, or equals throws NullPointerException.
		if (src.equals(cfm)) {
			return y_str;
		} else {
			return n_str;
		}
	}
	
	/**
	 * 게시물 내용 중 엔터값을 <br>로 바꾼다.
	 */
	public static String getContents(String contents) {
	     StringBuffer str = new StringBuffer();
	     String line = null;
	     String result = null;
	    
	     try{
	       // Null contents returns null; otherwise each line ends with <BR> from BRToken and one
	       // more <BR> is appended, so ab\ncd gives ab<BR>cd<BR><BR>.
	       if (contents != null) {
	           BufferedReader reader = new BufferedReader(new StringReader(contents));
	           while((line = reader.readLine()) != null){
	             str.append(BRToken(line));
	           }
	           str.append("<BR>");
	           result = str.toString();
	           reader.close();
	       }
	    } catch (Exception e) {
	       System.out.println("*** Exception : BoardManager.getContents() ***");
	       System.out.println("Message : " + e);
	    } finally {
	     return result;
	    }
	 }
	
	/**
	 * 주어진 문자열에 <br>을 삽입한다.
	 * 입력 : str, 한줄에 들어가는 문자열 수
	 * 출력 : <br>를 포함한 문자열
	 */
	public static String BRToken(String str, int trimcnt) {
		
		StringBuffer sb = new StringBuffer();
		int i = 0;
		int cnt = 0;
		
		i = str.length();
	
		// With trimcnt 10 and 25 characters, the first chunk gets one <BR>, the second is wrapped
		// as <BR>chunk<BR>, and the last 5 end with <BR>. trimcnt must be positive; at zero a
		// non-empty str never leaves the loop.
		while (i > trimcnt) {
			cnt = cnt + 1;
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
	 * 주어진 문자열에 <br>을 삽입한다.
	 * 입력 : str
	 * 출력 : <br>를 포함한 문자열
	 */
	public static String BRToken(String str) {

		StringBuffer sb = new StringBuffer();
		  int i = 0;
		int cnt = 0;
		 
		i = str.length();

		// Same splitting as BRToken(str, trimcnt) with a fixed width of 60.
		while (i > 60) {
			cnt = cnt + 1;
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
	
	
}
