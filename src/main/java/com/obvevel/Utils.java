/*
 * Helpers for HTML and Korean text. Two methods re-decode a string between EUC-KR and ISO-8859-1
 * byte readings, and replace performs literal substring substitution. urlConvert builds on
 * replace: it splits HTML on '>' and puts baseUrl in front of relative img src and a href values.
 */
package com.obvevel;

import java.io.UnsupportedEncodingException;

public class Utils { 
    
    public static final String KO_LOCALE = "ko_KR.EUC-KR";
    public static final String EN_LOCALE = "en";
    
    /**
     * EUC-KR CODE의 문자열을 ISO8859-1 Code의 문자열로 변환해서 반환.
     */
    public static String setKorToEng( String s ) {
        String converted = null;
        try {
            // Encodes s as EUC-KR bytes, then reads those bytes back as ISO-8859-1, so each byte
            // becomes one char; a null s throws NullPointerException, which is not caught here.
            converted = new String(s.getBytes("euc-kr"), "ISO8859_1");
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name returns null instead of throwing, so callers must check
            // for null.
            converted= null;
        }
        return converted;
    }
    
    
    /**
     * ISO8859-1 CODE의 문자열을 받아 EUC-KR Code의 문자열을 반환함.
     */
    public static String setEngToKor( String s ) {
        String converted = null;
        try {
            // The reverse step: each char is turned back into one ISO-8859-1 byte, and the byte
            // sequence is decoded as EUC-KR.
            converted = new String(s.getBytes("ISO8859_1"), "euc-kr");
        } catch (UnsupportedEncodingException e) {
            converted= null;
        }
        return converted;
    }
    
    
    /**
     * Replaces each non-overlapping match from left to right, e.g. replace("aaa","aa","b"): the
     * match at 0 appends "b" and moves start to 2, no further match is found, and the tail "a" is
     * added, giving "ba".
     */
    public static String replace(String source, String keyStr, String toStr) {
        // 대상 문자열이 null이면 바로 null을 반환
        if(source == null)
            return null;
        
        // 검색할 시작 위치를 가진 변수
        int startIndex = 0;
        // 검색된 문자열의 위치를 가진 변수
        int curIndex = 0;
        // 결과 문자열을 받을 StringBuffer 클래스 변수
        StringBuffer result = new StringBuffer();
        
        // while문을 돌려서 keyStr이 더이상 검색되지 않을때까지 실행
        while( (curIndex = source.indexOf(keyStr, startIndex)) >= 0) {
            result.append(source.substring(startIndex, curIndex)).append(toStr);
            // Resuming after the match keeps inserted toStr text from being searched again.
            startIndex = curIndex + keyStr.length();
        }
        if(startIndex <= source.length())
            result.append(source.substring(startIndex, source.length()));
        return result.toString();
    }
    
    
    public static String urlConvert(String baseUrl, String html) {
        StringBuffer result = new StringBuffer();
        String tagImg = "";
        String tagLnk = "";
        // Upper-case <IMG and <A are lower-cased first so one lowercase check covers both; html
        // must not be null.
        html = replace(html, "<IMG", "<img");
        html = replace(html, "<A", "<a");
        // split removes every '>', so each branch adds it back; e.g. '<img src="a.png">x' splits
        // into '<img src="a.png"' and 'x'.
        String[] arr = html.split(">");
        for (int i = 0; i < arr.length; i++) {
            tagImg = "";
            tagLnk = "";
            if (arr[i].indexOf("<img") > -1) {
                tagImg = arr[i] + ">";
                // A tag containing "http" anywhere counts as absolute and is kept; otherwise
                // baseUrl goes after every src=", e.g. base "/root/" turns src="a.png" into
                // src="/root/a.png".
                if (tagImg.indexOf("http") > -1) {
                    result.append(tagImg);
                } else {
                    tagImg = replace(tagImg, "src=\"", "src=\"" + baseUrl);
                    result.append(tagImg);
                }
            } else if (arr[i].indexOf("<a") > -1) {
                tagLnk = arr[i] + ">";
                if (tagLnk.indexOf("http") > -1) {
                    result.append(tagLnk);
                } else {
                    tagLnk = replace(tagLnk, "href=\"", "href=\"" + baseUrl);
                    result.append(tagLnk);
                }
            } else {
                result.append(arr[i]);
                // Plain chunks get '>' back except the last, unless the input ended with '>'; tag
                // chunks always get it back.
                if (i < arr.length - 1 || html.endsWith(">")) {
                    result.append(">");
                }
            }
        }
        return result.toString();
    }
}
