/*
 * Static helpers for file names, dates, string trimming and character-set conversion. Several of
 * them read settings through Request.request with SYSTEM from RequestReference: the web and
 * database encodings, which default to "euc-kr" when unset, and today's date. encode and decode
 * reinterpret a string's bytes between ISO-8859-1 ("8859_1") and a given charset.
 */
package elletia.beans.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;


public class Util implements RequestReference {

   public static String getFileName(String fileName)
   {
      if(fileName != null)
      {
         // The backslash is searched first, so "a/b\c" gives "c" but "a\b/c" gives "b/c"; a name
         // with neither separator comes back as is.
         int idx = fileName.lastIndexOf("\\");
         if(idx == -1)
            idx = fileName.lastIndexOf("/");

            if (idx != -1)
            {
               return fileName.substring(idx+1);
            }
            else
            {
               return fileName;
            }
      }
      else 
         return fileName;
   }

	public static void printTimeStamp(String msg) {
		Date now = new Date();
		// "hh" is a 12-hour clock with no AM/PM marker, so 1 AM and 1 PM print the same.
		SimpleDateFormat fmt = new SimpleDateFormat("hh : mm : ss");

		System.out.println("---------------------------------------------------");
		if (msg != null) {
			System.out.println("# " + msg);
		}
		System.out.println("# " + fmt.format(now));
		System.out.println("---------------------------------------------------");
	}
    
	/**
	 * Removes one copy of str from the start and one from the end: ("--a--", "-") gives "-a-", and
	 * ("ab", "ab") gives ""; a source shorter than str gives null, not the source.
	 */
	public static String removeBothSideString (String source, String str)
	{
		if(source == null) 
			return null;
		if(str     == null) 
			return source;
		if(source.length() < str.length()) 
			return null;
		
		if(source.startsWith(str))
			source = source.substring(str.length(), source.length());
		
		if(source.endsWith(str))
			source = source.substring(0, source.length()-str.length() );
		
		return source;
	}
	
	
	public static String formattedDate(String date) {
		if (date == null) return "";
		
		String formattedStr = "";
								
		try	{
			// Keeps characters 0-9, then 11-12 and 14-15, so an input laid out as
			// "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm"; anything shorter than 16
			// characters lands in the catch and is returned unchanged.
			formattedStr = date.substring(0, 10)  + " " + 
				   date.substring(11, 13) + ":" + 
				   date.substring(14, 16);
			
		} catch (IndexOutOfBoundsException e) {
			System.out.println("FAIL FORMATTED DATE : 날짜 포맷 형식이 맞지 않습니다" + date);
			formattedStr = date;
		}		
		
		return formattedStr;
	}
	
	public static String encodeFromWebToDB(String str) {		
		String encodedString = "";
		
		// A null result from Request means the setting is unset, and the default below applies.
		String webEncoding = (String)Request.request(SYSTEM, 
        											 "WEB_APP_ENCODING", 
													 new Hashtable()	); 
		if (webEncoding == null) webEncoding = "euc-kr";
		
		String dbEncoding = (String)Request.request(SYSTEM, 
        										    "METADATA_DB_ENCODING", 
											  		new Hashtable()	); 
		if (dbEncoding == null) dbEncoding = "euc-kr";
		
		// Equal encoding names skip all byte work.
		if (webEncoding.equals(dbEncoding)) {
			encodedString = str;
		} else {
			try	{
				encodedString = new String(str.getBytes(webEncoding), dbEncoding);
				
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
				System.out.println("*******************************************************************************");				
				System.out.println("Util.encodeFromWebToDB() : 문자열 인코딩 과정중에 오류가 발생하였습니다.");
				System.out.println("");
				System.out.println(">>> repository.properties 파일의 WEB_APP_ENCODING, METADATA_DB_ENCODING 값을  확인해주십시오.");
				System.out.println("*******************************************************************************");
				
				encodedString = str;				
			} finally {
				// the input is always returned unchanged
				encodedString = str;
			}		
		}
		
		return encodedString;
	} 
	
	/**
	 * Mirrors encodeFromWebToDB with the roles swapped: bytes in the database encoding are read as
	 * the web encoding.
	 */
	public static String decodeFromDBToWeb(String str) {
        String decodedString = "";
		
		String webEncoding = (String)Request.request(SYSTEM, 
        											 "WEB_APP_ENCODING", 
													 new Hashtable()	); 
		if (webEncoding == null) webEncoding = "euc-kr";
		
		String dbEncoding = (String)Request.request(SYSTEM, 
        											 "METADATA_DB_ENCODING", 
													 new Hashtable()	); 
		if (dbEncoding == null) dbEncoding = "euc-kr";		
		
		if (webEncoding.equals(dbEncoding)) {
			decodedString = str;
		} else {
			try	{
				decodedString = new String(str.getBytes(dbEncoding), webEncoding);
				
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
				System.out.println("*******************************************************************************");				
				System.out.println("Util.decodeFromDBToWeb() : 문자열 디코딩 과정중에 오류가 발생하였습니다.");
				System.out.println("");
				System.out.println(">>> repository.properties 파일의 WEB_APP_ENCODING, METADATA_DB_ENCODING 값을  확인해주십시오.");
				System.out.println("*******************************************************************************");
								
				decodedString = str;				
			} finally {
				// the input is always returned unchanged
				decodedString = str;
			}		
		}
		
		return decodedString;		
	}
	
	public static String encode (String s, String charset) {
	    // A null or "8859_1" charset returns s untouched; otherwise the string's ISO-8859-1 bytes
	    // are read as charset, characters above U+00FF having become '?', and an unknown charset
	    // name yields a copy of s.
	    if (charset != null && !"8859_1".equals(charset)) {
			String out = null;
		
			if (s == null){
				return null;
			}
		
			try	{
				out = new String(s.getBytes("8859_1"), charset);
			} 
			catch (UnsupportedEncodingException ue) {
				out = new String(s);
			}		
			return out;
	    } else {
	    	return s;
	    }
	}
	
	public static String decode (String s, String charset) {
	    // The reverse direction: bytes in charset are read as ISO-8859-1, so each byte becomes one
	    // character in U+0000 to U+00FF.
	    if (charset != null && !"8859_1".equals(charset)) {
		    String out = null;
		    
		    if (s == null){
				return null;
		    }
		        
		    try	{
				out = new String(s.getBytes(charset), "8859_1");
		    }
		    catch (UnsupportedEncodingException ue) {
				out = new String(s);
		    }
		    
		    return out;
		
	    } else {
	    	return s;
	    }
	}
   
   public static String replaceSeparator(String srcStr){
   	
	   if(srcStr == null)  return "";
	   
	   // StringTokenizer skips empty tokens, so each run of backslashes becomes exactly two and
	   // leading or trailing ones vanish: input \a\\b\ gives a\\b, and null gives "".
	   StringTokenizer tokenizer = new StringTokenizer(srcStr, "\\");
	   StringBuffer buff = new StringBuffer();
	   
	   if (tokenizer.hasMoreTokens())
	   		buff.append(tokenizer.nextToken());
	   	  	   
	   while(tokenizer.hasMoreTokens()){	    	   
		   buff.append('\\');
		   buff.append('\\');
	       buff.append(tokenizer.nextToken());
	   }	   
	   
	   return buff.toString();
   }
   
    public static String getToday() {		
		// Passes null instead of an empty Hashtable as parameters and casts whatever Request
		// returns for "DATE".
		return (String)Request.request(SYSTEM, 
							"DATE", 
							null	); 
    }
	
		
	public static String getDateStr(String strDateType) {
	
		SimpleDateFormat formatter = null;  
		// "DATE" in any case gives yyyy-MM-dd; null gives "yyyy-MM-dd-k-mm", where k is the hour
		// 1-24 so midnight shows 24; any other string is used as the pattern, and an invalid one
		// makes SimpleDateFormat throw IllegalArgumentException.
		if ("DATE".equalsIgnoreCase(strDateType)) {			
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		} else if (strDateType != null) {
			formatter = new SimpleDateFormat(strDateType);
		} else {
			formatter = new SimpleDateFormat("yyyy-MM-dd-k-mm");
		}	
        
        Date currentTime = new Date();
        
        return formatter.format(currentTime);
	}
}
