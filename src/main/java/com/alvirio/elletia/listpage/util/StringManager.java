package com.alvirio.elletia.listpage.util;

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

import org.w3c.tidy.Configuration;
import org.w3c.tidy.Tidy;

public class StringManager {
	 public static final String EMPTY_STRING = "";
	 
	 public static final String dataDiv = "|";
	 public static final String lineDiv = "∥";
	 

	    static BitSet dontNeedEncoding;

	    static final int caseDiff = ('a' - 'A');

	    /** Creates the dontNeedEncoding BitSet. */
	    static {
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
	    }
	   
	    private static DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    
	    public static String getDatePath(Date date){
	    	String text = null;
			try {
				synchronized (df) {
					text = df.format(date);
				}
			} catch (Exception e) {
			}
			return text;
	    }
	
	/**
	 * String 값을 구분자로 구분하여 index 번째 토큰을 리턴한다.
	 * @param  index	토큰의 인덱스
	 * @param  str    	String 값
	 * @param  token  토큰 구분자
	 * @return		구분자로 적당한 토큰의 index번째 value
	 */
	public static String getToken(int index, String str, String token) {
		// The delimiters come back as tokens, so an empty field still counts.
		StringTokenizer st = new StringTokenizer(str, token, true);
		StringBuffer retVal = new StringBuffer("");
		int tokenIndex = 0;
		
		while (st.hasMoreTokens()) {
			String next = st.nextToken();
			if (token.indexOf(next) >= 0) {
				tokenIndex++;
			} else if (index == tokenIndex) {
				retVal.append(next);
				break;
			}
		}
		if (retVal.toString().length() > 0) 
			return retVal.toString().trim();
		else
			return EMPTY_STRING;
	}
	


	/**
	 * String 값을 구분자로 구분하여 토큰 목록을 LIST로 리턴한다.
	 * @param  str    	String 값
	 * @param  token  토큰 구분자
	 * @return		토큰 목록 (str이 null이면 null)
	 */
	public static List getTokenList(String str, String token) {
		if(str == null) return null;
		
		List retVal = new ArrayList();
		StringTokenizer st = new StringTokenizer(str, token);
		
		int tokenIndex = 0;
		
		while (st.hasMoreTokens()) {
			retVal.add(st.nextToken());
			tokenIndex++;
		}
		
		return retVal;
	}
	
	
	/**
	 * Null String resource 처리, for DB fields.
	 * @param  st	Null 이거나 st 의 toString을 return.
	 *
	 * @return		null이면 빈 문자열
	 */
	public static String checkNull( Object st )
	{
		String returnVal = EMPTY_STRING;
		if ( st != null  )
			returnVal = String.valueOf(st);

		return returnVal;
	}
	

	/**
     * 영문 -> 한글 인코딩 
     * @param english
     */
    public static String toKSC(String english)
    {
        if (english == null)
            return EMPTY_STRING;
        
        return stringConvert("8859_1","KSC5601",english);
    }
    
    /**
     * 한글 -> 영문 인코딩
     * @param korean
     */
    public static String toENG(String korean)
    {
        if (korean == null)
            return EMPTY_STRING;
        
        return stringConvert("KSC5601","8859_1",korean);
    }
    
    /**
     * 스트링 인코딩
     * @param fromCode  원본 코드 타입
     * @param toCode	인코딩코드타입
     * @param strVal	문자열
     * @return   		fromCode 설정값의 문자열을  toCode 로 인코딩하여 반환
     */
    public static String stringConvert(String fromCode,String toCode,String strVal)
    {
        String value = null; 
        
        try {
               value = new String(strVal.getBytes(fromCode),toCode);
           } catch(UnsupportedEncodingException ue) {
               value = strVal;
           }
          
        return value;
    }


    public static String replace(String pstrData, String pstrToBeReplaced,
    		String pstrValueToReplaced)
    {
    	
    	if( pstrData == null || pstrValueToReplaced == null || pstrToBeReplaced == null ) return "";
    	if( pstrData.length() == 0 || pstrToBeReplaced.length() == 0) return "";
    	
    	if( pstrData.indexOf( pstrToBeReplaced ) < 0 ) {
    		return pstrData;
    	}
    	
    	String strTrg = new String("");
    	String strTmp = new String( pstrData );
    	
    	int iPos = 0;
    	int iLen = pstrToBeReplaced.length();
    	
    	while( ( iPos = strTmp.indexOf( pstrToBeReplaced ) ) > -1 ) {
    		if( iPos == 0 ) {
    			strTrg += pstrValueToReplaced;
    		} else {
    			strTrg += strTmp.substring( 0, iPos );
    			strTrg += pstrValueToReplaced;
    		}
    		strTmp = new String( strTmp.substring( iPos + iLen ) );
    	}
    	
    	strTrg += strTmp;
    	return strTrg;
    }
    
    /**
     * Oracle Substring 함수의 기능을 가짐.
     * @param strArg : 일정 길이의 잘리기 전 문자열
     * @param nFrom  : 문자열 잘릴 시작 인덱스(0부터 시작)
     * @param nTo    : 문자열 잘릴 끝 인덱스
     * @return 		잘린 문자열
     */
    public static String substring(String strArg, int nFrom, int nTo){
        if(strArg == null) return ""; 
       
        strArg = strArg.trim();
       
        if( nFrom < 0 )
        	nFrom = 0;
        else if( nFrom > strArg.length() )
        	nFrom = strArg.length();
        
        if( nTo < 0 )
        	nTo = 0;
        else if( nTo > strArg.length() )
        	nTo = strArg.length();
        
        if( nFrom == nTo )
        	return "";
        else if( nFrom > nTo )
        	return "";
        else
        	return strArg.substring(nFrom, nTo);
    }
    
    
    /**
     * Oracle Substring 함수의 기능을 가짐.
     * @param strArg : 일정 길이의 잘리기 전 문자열
     * @param nFrom  : 문자열 잘릴 시작 인덱스(0부터 시작)
     * @return 		잘린 문자열
     */
    public static String substring(String strArg, int nFrom){
        if(strArg == null) return ""; 
       
        strArg = strArg.trim();
       
        if( nFrom < 0 )
        	nFrom = 0;
        else if( nFrom > strArg.length() )
        	nFrom = strArg.length();
        
        return strArg.substring(nFrom);
    }
    
    
    public static String strikeFormat(String strVal, int intFlag){
    	
        if(strVal == null) return ""; 
       
        strVal = strVal.trim();
       
        if(intFlag == 1){
        	if(strVal.equals("0"))
        		strVal = "<s>&nbsp;&nbsp;&nbsp;&nbsp;</s>";
        }else if(intFlag == 2){
        	strVal = "<s>" + strVal + "</s>";
        }
       
        return strVal;
    }
    
    
    public static String commaFormat(String strVal)
    {
    	if(strVal == null) return "";
    	
        Double num;
        try {
            num = new Double(strVal);
        } catch(NumberFormatException nfe) {
            return "invalid argument";
        } catch(NullPointerException npe) {
            return "err-commaFormat(null)";
        }
		DecimalFormat df = new DecimalFormat("###,###,###.##");
    	   
		return df.format(num);
    }
    
 
   
    public static String numberFormat(String strVal)
	{
		if (strVal == null) return "err-numberFormat(null)";

		StringBuffer strRtn = new StringBuffer();
		StringTokenizer st = new StringTokenizer(strVal, ",");

		try {
			while (st.hasMoreTokens()) {
				strRtn.append(st.nextToken());
			}	
		} catch (NoSuchElementException nsee){
			// skip
		}

		return strRtn.toString();
	}

    /**	
     * 작은 따옴표를 하나 더 생성시켜 중첩시킨다.
     * @param 	: query 형태로 구동되어 ORACLE 테이블에 PARAMETER로 넘어갈 문자열
     * @return	: 싱글쿼테이션을 중첩화 시켜 리턴한다.(SINGLE_QUOT => '')
     */
    public static String encodeQuot(String strArg)
    {
    	return replace(strArg,"'","''");
    }
    



    /**	
     * Oracle Like Type에 매칭시 전후로 '%' 붙이기 
     * @param 	: like검색시 형성될 문자열 
     * @return	: %를 삽입시켜 리턴한다.(SINGLE_QUOT => '%, %')
     */
    public static String rtnLikeSqlType(String strArg)
    {
    	strArg = replace(strArg,"'","''");
    	strArg = new StringBuilder("%").append(strArg).append("%").toString();
    	strArg = new StringBuilder("'").append(strArg).append("'").toString();
    	
        return strArg;
    }
    
    /**	
     * Oracle Like Type에 매칭시 후방으로 '%' 붙이기 
     * @param 	: like검색시 형성될 문자열 
     * @return	: %를 삽입시켜 리턴한다.(SINGLE_QUOT  '', '%')
     */
    public static String rtnRLikeSqlType(String strArg)
    {
    	strArg = replace(strArg,"'","''");
    	strArg = new StringBuilder(strArg).append("%").toString();
    	strArg = new StringBuilder("'").append(strArg).append("'").toString();
    	
        return strArg;
    }
    
    /**	
     * Oracle Like Type에 매칭시 전방으로 '%' 붙이기 
     * @param 	: like검색시 형성될 문자열 
     * @return	: %를 삽입시켜 리턴한다.(SINGLE_QUOT  '%', '')
     */
    public static String rtnLLikeSqlType(String strArg)
    {
    	strArg = replace(strArg,"'","''");
    	strArg = new StringBuilder("%").append(strArg).toString();
    	strArg = new StringBuilder("'").append(strArg).append("'").toString();
    	
        return strArg;
    }    
    

    /**	
     * 작은 따옴표를 작은 따옴표 두 개로 치환한다.(null이나 빈 문자열이면 "")
     * @param 	: 문자열
     * @return	: 치환된 문자열
     */
    public static String escapeQuot(String strArg)
    {
    	return replace(strArg,"'","''");
    }
    
    
    /**
     * 양쪽쿼테이션 붙이기(Oracle Query에 boolean 조건으로 걸려질 변수를 '(싱글쿼테이션)으로 붙이기)
     * @param 	: 스트링
     * @return	: 싱글쿼테이션을 조건별로 붙여준다.(SINGLE_QUOT => '')
     */
    public static String addQuot(String strArg)
    {
    	if(strArg == null) return "";
    	return new String( new StringBuilder("\'").append(strArg).append("\'").toString());
    }
    
    /**
     * Oracle Query에 boolean 조건으로 걸려질 변수를 '(싱글쿼테이션)으로 붙이기 
     * @param 	: query 형태로 구동되어 ORACLE 테이블에 PARAMETER로 넘어갈 문자열
     * @return	: type이 0이면 따옴표 없이, 아니면 싱글쿼테이션을 붙여준다.(SINGLE_QUOT => '')
     */
    public static String sqlCharType(String strArg, int type)
    {
    	strArg = nvl(strArg,"");
    	strArg = encodeQuot(strArg);
    	strArg = strArg.trim();
    	
    	
    	if(type == 0)     	
    		return new String(strArg);
    	else
    		return new String(new StringBuilder("'").append(strArg).append("'").toString());
    }
    
    /**
     * Oracle Query에 boolean 조건으로 걸려질 변수를 '(싱글쿼테이션)으로 붙이기
     * @param : query 형태로 구동되어 ORACLE 테이블에 PARAMETER로 넘어갈 문자열
     * @return : 싱글쿼테이션을 조건별로 붙여준다.(SINGLE_QUOT => '')
     */
    public static String sqlCharType(String strArg){
    	strArg = nvl(strArg,"");
    	strArg = encodeQuot(strArg);
    	strArg = strArg.trim();    	    	
    	return new String(new StringBuilder("\'").append(strArg).append("\'").toString());
    }        

    /**
     * 좌측의 의미없는 SPACE  제거하기
     * @param 	: 문자열
     * @return	: 좌측 Space가 삭제된 문자열 리턴
     */
    public static String cutLspace(String strArg)
    {
        if (strArg == null) return "";
        
    	StringBuffer strBuff = new StringBuffer(strArg);
        while (strBuff.toString().startsWith(" ")) {
            try {
                strBuff = new StringBuffer(strBuff.toString().substring(1));
            } catch (StringIndexOutOfBoundsException sioobe) {
            	return "";
            }
        }
        return strBuff.toString();
    }
    
    /**
     * 우측의 의미없는 SPACE  제거하기
     * @param 	: 문자열
     * @return	: 우측 Space가 삭제된 문자열 리턴
     */
    public static String cutRspace(String strArg)
    {
        if (strArg == null) return "";
        
    	StringBuffer strBuff = new StringBuffer(strArg);
        while (strBuff.toString().endsWith(" ")) {
            try {
                strBuff = new StringBuffer(strBuff.toString().substring(0, strBuff.length() - 1));
            } catch (StringIndexOutOfBoundsException sioobe) {
            	return "";
            }
        }
        return strBuff.toString();
    }
    
    
    /**		
     * 좌-우측의 의미없는 SPACE  제거하기
     * @param 	: 문자열
     * @return	: 좌-우측 Space가 삭제된 문자열 리턴
     */
    public static String cutLRspace(String strArg)
    {
        if (strArg == null) return "";
        
        return strArg.trim();
    }
    
    
    /**	
     * 널문자 체크(null값 대신),for display fields.
     * @param 	: 문자열
     * @return	: 널이거나 ""이면 "NULL" 값을 리턴한다. 
     */
    public static String rtnNullChar(String strArg)
    {      
    	if(strArg == null || strArg.equals("")){
    		return "NULL";    		
    	}
    	return strArg.trim();
    }
   
    /**	
     * &nbsp 체크, for display fields
     * @param 	: 문자열
     * @return	: 널이거나 ""이거나 "null"이면 &nbsp 값을 리턴한다. 
     */
    public static String rtnNbspChar(String strArg)
    {
    	if(strArg != null) strArg = strArg.trim();
    	if(strArg == null || strArg.equals("") || strArg.equalsIgnoreCase("null") ){ 
    		return "&nbsp";
    	}else{
    		return strArg.trim();
    	}
    }
    
    
    /**
     * 문자열 Wrapped 처리해주기 <br>로
     * @param inputStr 대상문자열
     * @param cnt 기준카운트수 (알파벳 = 1)
     * @return <br>이 삽입된 문자열
     */
    public static String wrappedString(String inputStr, int cnt){
    	String tmpStr = "";
    	int j  = 0;
    	inputStr = nvl(inputStr,"");
    	
    	for(int i = 0 ; i < inputStr.length() ; i++){		     		
    		if(inputStr.charAt(i) == '\n')  {
    			tmpStr = tmpStr.concat("<br>");
    			j = -1;
    		} else {
    			tmpStr = tmpStr.concat( String.valueOf(inputStr.charAt(i)));
    		}
    		
    		if( j  == cnt-1){
    			tmpStr = tmpStr.concat("<br>");
    			j = -1;
    		}
    		j++;
    	}
    	System.out.println(tmpStr);
    	return tmpStr;
    	
    }
    
    /**
     * null 값을 비교하여 리턴한다
     * @param 	: 비교값
     * @param 	: 대체값
     * @return	: 비교값이 널이거나 "null"이거나 ""이면 대체값을 리턴
     */
    public static String nvl(String val, String subVal)
    {
        if(val == null || val.equals("null") || val.equals("")) { 
            return subVal;
        }else{            
            return val;
        }
    }
    
    /**
     * null 값을 비교하여 리턴한다
     * @param 	: 비교값
     * @param 	: 대체값 널을 대체할 INTEGER형을 비교함
     * @return	: 비교값이 널이거나 "null"이면 대체값, 아니면 비교값을 정수로 변환하여 리턴
     */
    public static int nvl(String val, int subVal)
    {
        if(val == null || val.equalsIgnoreCase("null") || val.equals("")) { 
            return subVal;
        }else{
        	return Integer.parseInt(val);
        }
    }
    

    /**
     * 비교값이 널이거나 "null"이거나 ""이면 now_val을, 아니면 new_val을 리턴한다.
     * @param   : 비교값
     * @param 	: 비교값이 비어 있을 때의 값
     * @param 	: 비교값이 있을 때의 값
     * @return	: now_val 또는 new_val
     */
    public static String nvl(String val, String now_val, String new_val){
        if(val == null || val.equalsIgnoreCase("null") || val.equals("") ) { 
            return now_val;  
        }else{            
            return new_val;
        }
    }
    
    /**	
     * 입력값이 초기값과 같으면 str_y을 주고 아니면 str_n을 준다.
     * @param str_val : 입력값 
     * @param str_cfm : 초기값
     * @param str_y : 두 문자가 일치할 경우에 여기에 해당하는 값을 준다. 
     * @param str_n : 두 문자가 일치하지 않을 경우에 여기에 해당하는 값을 준다. 
     * @return        : str_y 또는 str_n
     */
    public static String nvl(String str_val, String str_cfm, String str_y, String str_n)
    {
    	if(str_val.equals(str_cfm))
    		return str_y;
    	else
    		return str_n;
    }
    
    /**
     * Null값 처리(Null일때 널 문자열리턴, 공백 그대로 리턴)
     * @param Str
     */
    public static String nvlnull(String Str)
    {
    	if( Str == null ) return "";
    	if( Str.equals("null") ) return "";
    	return Str;
    }
    
    /**
     * 널 체크
     * @param  : 비교할 파라미터(문자열)
     * @return	: true값 파라메터가 널이거나 스페이스만 가지고 있는 경우
     * @return	: false값 있는경우 
     */
    public static boolean isNull(String strArg)
    {
        if(strArg == null) return true;
       
        if (strArg.trim().equals("")) 
        	return true;
       
        return false;
    }
    
    /**
     * leftPadStr
     * 시작전에 패드스트링을 채운다
     * @param src 기준이 되는 문자열
     * @param cnt 총길이
     * @param padStr 패드 스트링
     * @return 앞에 패드스트링이 채워진 문자열
     */
    public static String leftPadStr(String src, int cnt, String padStr){
    	String tmpValue = "";
    	src = src.trim();
    	
		for(int i = 0 ; i < cnt-src.length(); i++){
			tmpValue += padStr;
		}
    	
		return tmpValue+src;
    }
    
    /**
     * rightPadStr
     * 뒤에 패드스트링을 채운다 
     * @param src 기준이 되는 문자열
     * @param cnt 총길이
     * @param padStr 패드 스트링
     * @return 뒤에 패드스트링이 채워진 문자열
     */
    public static String rightPadStr(String src, int cnt, String padStr){
    	String tmpValue = "";
    	src = src.trim();
    	
		for(int i = 0 ; i < cnt-src.length(); i++){
			tmpValue += padStr;
		}
    	
		return src+tmpValue;
    }


	/**	
	 * 입력된 문자열의 앞 부분을 지정길이 만큼 주어진 fill로 채운다.
	 * @param src_str 입력된 문자열
	 * @param fill_c fill 값 
	 * @param f_len 최종길이
	 * @return 채워진 문자열
	 */
	public static String fillLeftString(String src_str, char fill_c, int f_len)
	{
		int src_len = 0, i = 0;
		src_str = nvl(src_str,"");
		src_str = src_str.trim();

		if (src_str.equals("")){
			StringBuffer ret = new StringBuffer(0);
			for (i = 0; i < f_len; i++)
			ret.append(fill_c);
			return ret.toString();
		}

		src_len = src_str.length();
		if (src_len >= f_len) return src_str;

		StringBuffer ret = new StringBuffer(0);
		for (i = 0; i < f_len - src_len; i++)
		ret.append(fill_c);
		ret.append(src_str);

		return ret.toString();
	}
	
	/**
	 * 입력된 문자열의 뒤 부분을 지정길이 만큼 주어진 fill로 채운다.
	 * @param src_str 입력된 문자열
	 * @param fill_c fill 값 
	 * @param f_len 최종길이
	 * @return 채워진 문자열
	 */
	public static String fillRightString(String src_str, char fill_c, int f_len)
	{
		int src_len = 0, i = 0;
		src_str = nvl(src_str,"");
		src_str = src_str.trim();

		if (src_str.equals("")){
			StringBuffer ret = new StringBuffer(0);
			for (i = 0; i < f_len; i++)
				ret.append(fill_c);
			return ret.toString();
		}

		src_len = src_str.length();
		if (src_len >= f_len) return src_str;

		StringBuffer ret = new StringBuffer(0);
		ret.append(src_str);
		for (i = 0; i < f_len - src_len; i++)
			ret.append(fill_c);

		return ret.toString();
	}
	
	/**
	 * yyyymmdd 형태의 문자열을 yyyy{fill}mm{fill}dd 형태로 반환한다
	 * @param src_str 입력된 문자열
	 * @param fill 구분자
	 * @return 구분자가 포함된 날자 문자열
	 */
	public static String strToDateForm(String src_str, String fill)
	{
		src_str = nvl(src_str,"");
		src_str = src_str.trim();
		
		if (!src_str.equals("")) 
			src_str = src_str.substring(0, 4) + fill + src_str.substring(4, 6) + fill + src_str.substring(6);
		return src_str;
	}    
	
	/**
	 * 현재 문자열이 URLEncoding 된 문자열인지 아닌지 검사<br>
	 * 
	 * @param s
	 *            문자열
	 */
	public static boolean isURLEncoded(String s) {
		if (s.indexOf('%') == -1)
			return false;
		return true;
	}
    
	/**
	 * URl 형식디코딩 한다
	 * 
	 * @param s
	 *            대상문자열
	 */
	public static String URLDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());

		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '%') {
				out.write((char) (Integer.valueOf(s.substring(i + 1, i + 3),
						16)).intValue());
				i += 2;
			} else {
				out.write(s.charAt(i));
			}
		}

		return out.toString();
	}
    
	/**
	 * 문자열을 16진수 문자열로 인코딩한다
	 * 
	 * @param s
	 *            대상문자열
	 */

	public static String encode(String s) {
		byte bufferSize = 10;
		StringBuffer stringbuffer = new StringBuffer(s.length());
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(
				bufferSize);
		OutputStreamWriter outputstreamwriter = new OutputStreamWriter(
				bytearrayoutputstream);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!dontNeedEncoding.get(c)) {
				try {
					outputstreamwriter.write(c);
					outputstreamwriter.flush();
				} catch (IOException ioexception) {
					bytearrayoutputstream.reset();
					continue;
				}
				byte encodedBytes[] = bytearrayoutputstream.toByteArray();
				for (int j = 0; j < encodedBytes.length; j++) {
					char hexDigit = Character.forDigit(encodedBytes[j] >> 4 & 0xf, 16);
					if (Character.isLetter(hexDigit))
						hexDigit -= caseDiff;
					stringbuffer.append(hexDigit);
					hexDigit = Character.forDigit(encodedBytes[j] & 0xf, 16);
					if (Character.isLetter(hexDigit))
						hexDigit -= caseDiff;
					stringbuffer.append(hexDigit);
				}

				bytearrayoutputstream.reset();
				continue;
			}
			stringbuffer.append(Integer.toHexString(c));
		}

		return stringbuffer.toString();
	}


	/**
	 * 16진수 문자열을 디코딩한다
	 * @param src 16진수 문자열
	 * @return 디코딩된 문자열
	 */
	public static String decode(String src) {
		byte b[] = null;
		String t = null;
		try {
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < src.length(); i += 2) {
				buff.append((char) Integer.parseInt(src.substring(i, i + 2), 16));
			}
			t = buff.toString();
			b = t.getBytes("8859_1");
		} catch (Exception e) {
		}
		return b == null ? null : new String(b);
	}
	
	
	 /**
	 * 날자에 하이픈(-)을 넣는다
	 * @param  : dt 날자값
	 * @return : -가 포함된 날자값 예)20031107-->2003-11-07
	 */	
	public static String getDateFormat(String dt){
		String re = "";
		
		if(dt != null){
			if(dt.length() != 8){
				re = dt;	
			}else{
				re = dt.substring(0,4) + "-";
				re += dt.substring(4,6) + "-";
				re += dt.substring(6);
			}
		}else{
			return EMPTY_STRING;
		}		
		return re;
	}
	
	/**
	 * 문자열의 길이를 지정된 길이 {cutlength} 만큼으로 잘라주는 기능.
	 * 바이트 수에 따라 적용하며, 잘린 경우 마지막에 ".."을 표기한다.
	 *
	 *  주의 : 문자열에 태그가 있을 경우에 대한 처리사항을 고려해야 함. 예) <b>test</b> 
	 *
	 * @param title		적용할 문자열
	 * @param cutLength	지정된 길이
	 * @return 잘린 문자열
	 */
    public static String subTitle(String title, int cutLength){
    	if(title == null) return null;
    	
        int len = title.length();
        int cnt = 0;
        int index = 0;
        while(index < len && cnt < cutLength){
            if(title.charAt(index) < 256)
                cnt++;
            else if(cnt >= cutLength - 3)
                break;
            else
                cnt += 2;
            index++;
        }
        if(index < len){
            title = title.substring(0, index);
            title += "..";
        }
        return title;
    }
	
    /**
     * String 의 Set 연산
     *
     * @param	str String
     * @param	n int
     *		   타입[1] : <, >, " -> &lt;, &gt;, &quot;
     *		   타입[2] : xss
     *		   타입[11] : \n->br, 공백->&nbsp;
     *		   타입[12] : br->\n, &nbsp;->공백, &lt;-><, &gt;->>, &quot;->",  &amp;->""
     *		   타입[13] : xss
     *		   타입[14] : Sql Injection
     * @return	String
     */
    public static String encodeHTMLSpecialChar(String str, int n) {
        if (str == null || "".equals(str) || "null".equals(str)) {
            str = "";

        } else {
            switch (n) {
                case 1 :
                    str = rplc(str, "<", "&lt;");
                    str = rplc(str, ">", "&gt;");
                    str = rplc(str, "\"", "&quot;");
                    break;
                case 2 :
                    str = rplcIgnoreCase(str, "<sc", "<x-sc");
                    str = rplcIgnoreCase(str, "<title", "<x-title");
                    break;
                case 11 :
                    // &nbsp;가 삽입되는 경우
                    str = rplc(str, " ", "&nbsp;");
                    str = rplc(str, "\n", "<br>");
                    break;
                case 12 :
                    str = rplc(str, "<br>", "\n");
                    str = rplc(str, "&lt;", "<");
                    str = rplc(str, "&gt;", ">");
                    str = rplc(str, "&quot;", "\"");
                    str = rplc(str, "&amp;", "&");
                    str = rplc(str, "&nbsp;", " ");
                    break;
                case 13 :
                    str = rplcIgnoreCase(str, "<sc", "<x-sc");
                    str = rplcIgnoreCase(str, "<title", "<x-title");
                    str = rplc(str, "\n", "<br>");
                    break;
                case 14 :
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

                    String prev;
                    do {
                        prev = str;
                        str = rplcIgnoreCase(str, "select", "");
                        str = rplcIgnoreCase(str, "union", "");
                    } while (!str.equals(prev));

                    break;
                default :
                    break;
            }
        }

        return str;
    }

    /**
     * replace
     *
     * @param	mainString String
     * @param	oldString String
     * @param	newString String
     * @return	String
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

        if (i < 0) {
            return mainString;
        }

        StringBuffer mainSb = new StringBuffer(mainString);

        while (i >= 0) {
            mainSb.replace(i, (i + oldString.length()), newString);
            i = mainString.lastIndexOf(oldString, i - oldString.length());
        }

        return mainSb.toString();
    }

    private static String rplcIgnoreCase(String mainString, String oldString, String newString) {
        StringBuffer sb = new StringBuffer();
        int len = oldString.length();
        int i = 0;
        while (i < mainString.length()) {
            if (mainString.regionMatches(true, i, oldString, 0, len)) {
                sb.append(newString);
                i += len;
            } else {
                sb.append(mainString.charAt(i++));
            }
        }
        return sb.toString();
    }
    
    /**
     * html의 기본적인 문자 entity의 문자형식을 xhtml에 맞는 형식으로 변환한다.
     * @param htmlContentBody 본문 html 형식의 입력 본문
     * @return String - 변환된 xml 문자형식의 본문
     * @throws Exception
     */
    public String chgHtmlToXmlType(String htmlContentBody) throws Exception {  
      //xml의 amp문자형식과 charset을 변환하기 위한 간단한 처리작업...
      Tidy tidy = new Tidy();
      
      tidy.setCharEncoding(Configuration.UTF8);
      tidy.setXmlOut(true);      		
      tidy.setSpaces(3);
      tidy.setDocType( "omit" );
      tidy.setTidyMark(false);
      tidy.setIndentAttributes ( false );    // attributes에 엔터가 들어가는것을 붙임
      tidy.setWraplen(0);                    // 0이면 줄바꿈을 하지 않음
      tidy.setQuiet(true);
      tidy.setShowWarnings (false);
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();      
      tidy.parse(new ByteArrayInputStream(htmlContentBody.getBytes ("utf-8") ), out);
    	    	      
		return out.toString("utf-8");		
	}    
}
