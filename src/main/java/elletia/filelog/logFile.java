/*
 * Appends one timestamped line to a per-day log file named from the first three characters of the
 * given name, and formats the current time with a given pattern for both the file name and the
 * line.
 */
package elletia.filelog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import elletia.beans.repository.Request;

public class logFile{
	/**
     * method를 실행한 결과(로그파일)를 등록한다.
     */
    public static void cmsLog(String fileName,String logStr){
    	
    	// 프로퍼티에서 로그 파일을 생성할 경로를 읽어온다.
    	String path = Request.getProperty("LOGFILE_ROOT");
    	
    	String logPath = path;
    	String strData = ""; 
        // The root is joined without a separator, so LOGFILE_ROOT must end with one; fileName
        // needs at least three characters or substring throws. "abcMain" yields root + "abc[" +
        // today's yyyyMMdd + "].log".
        String logDirName = path + fileName.substring(0,3)+"[" + today("yyyyMMdd")+"].log"; // 로그 생성디렉토리/파일명앞3자리[오늘일자].log
    	
        PrintWriter out = null;
    	
    	strData = "["+today("yyyy/MM/dd HH:mm:ss") +"][" + fileName + "]:" + logStr; // [오늘일자][파일명]:로그메세지
    	
    	try {
			File dir = new File(logPath);
			// mkdir creates only the last level; if a parent is missing, creating the file then
			// throws IOException and the line is not written.
			if(!dir.isDirectory())
					dir.mkdir(); // 경로에 해당하는 디렉토리가 없으면 생성.
			
			File fe = new File(logDirName);
			if(!fe.exists())
				fe.createNewFile(); // 로그 파일 생성.
			// Append mode adds to the day's file; the finally block flushes and closes the writer
			// on every path.
			out = new PrintWriter(new BufferedWriter(new FileWriter(logDirName, true)), false);
	        out.println(strData);
		} 
	    catch(FileNotFoundException e){
	        if(out != null)
	            out.println("FileNotFoundException");
	        return;
	    }
	    catch(IOException w){
	        if(out != null)
	            out.println("IOException");
	        return;
	    }
	    finally{
	        if(out != null){
	            out.flush();
	            out.close();
	        }
	    }
    	
    }
    
    
    /**
     * 오늘일자를 지정된 형식으로 표현한다. 
     * @param stFormat String - 일자정보 형식
     * @return String - 형식이 잘못되면 null
     */
    public static String today(String stFormat){
        
        // An invalid pattern makes the SimpleDateFormat constructor throw, which is caught and
        // turned into a null return.
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(stFormat);
            TimeZone tz = new SimpleTimeZone(9 * 60 * 60 * 1000, "KST"); // KST
            Calendar cToday = Calendar.getInstance(tz);
            
            return sdf.format(cToday.getTime());            
        }
        catch(Exception e){
        }
        return null;
    }
}
