/*
 * Writes timestamped deploy-log lines to one file per process and, from timing samples, periodic
 * summary lines. getInstance lazily builds the single shared logger, placing its file in the
 * LOG_DIR property's directory or the JVM temp directory, and later calls return the same object.
 * The three update methods each collect millisecond samples in their own Vector and, once
 * MAX_MS_COUNT have arrived, write one summary through log(tag, what) and start over. The public
 * instance methods synchronize on the logger, so samples and lines from different threads do not
 * interleave.
 */
package elletia.filelog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import elletia.beans.repository.Request;
import elletia.fw.reader.TXTReader;

public class FileLogger{
	static final String FILENAME_PREFIX = "log_deploy_";
	static final String FILENAME_POSTFIX = ".txt";
	
	static FileLogger mLogger = null;
	File mFile = null;
	PrintWriter mOut = null;
	
	Vector mSelectMs = null;
	Vector mInsertMs = null;
	Vector mQueryMs = null;
	
	/**
	 * Size that triggers a summary; because a list is cleared as soon as it reaches this size,
	 * every summary covers exactly this many samples.
	 */
	static final int MAX_MS_COUNT = 20;
	
	private FileLogger(File file, PrintWriter out){
		mFile = file;
		mOut = out;
		
		mSelectMs = new Vector();
		mInsertMs = new Vector();
		mQueryMs = new Vector();
	}
	
	/**
	 * Builds the file-name time part as year, month, day, '_', hour, minute, second with no
	 * separators or zero padding, so single-digit fields take one character; the month is shifted
	 * up from Calendar's 0-based value.
	 */
	private static String getDateTime(){
		Calendar cal = Calendar.getInstance();
		StringBuffer buf = new StringBuffer();
		buf.append(cal.get(Calendar.YEAR));
		buf.append(cal.get(Calendar.MONTH) + 1);
		buf.append(cal.get(Calendar.DATE));
		buf.append('_');
		buf.append(cal.get(Calendar.HOUR_OF_DAY));
		buf.append(cal.get(Calendar.MINUTE));
		buf.append(cal.get(Calendar.SECOND));
		
		return buf.toString();
	}
	
	private static String getTimeStamp(){
		Calendar cal = Calendar.getInstance();
		StringBuffer buf = new StringBuffer();
		buf.append(cal.get(Calendar.YEAR));
		buf.append('.');
		buf.append(cal.get(Calendar.MONTH) + 1);
		buf.append('.');
		buf.append(cal.get(Calendar.DATE));
		buf.append(' ');
		buf.append(cal.get(Calendar.HOUR_OF_DAY));
		buf.append(':');
		buf.append(cal.get(Calendar.MINUTE));
		buf.append(':');
		buf.append(cal.get(Calendar.SECOND));
		
		return buf.toString();
	}
	
	/**
	 * Static synchronization makes the null check and the creation atomic. If an IOException is
	 * thrown, the trace is printed, null is returned and the next call tries again.
	 */
	public static synchronized FileLogger getInstance(){
	    
		if (mLogger == null) {
			StringBuffer buf = new StringBuffer();
			buf.append(FILENAME_PREFIX);
			buf.append(getDateTime());
			buf.append(FILENAME_POSTFIX);
			
			try{
			    System.out.println("deploy_log.properties"+Request.PROPERTY_ROOT+"/deploy_log.properties");
			    Properties properties = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT+"/deploy_log.properties");
			    
				String logdir = null;
				// A missing properties object and a missing LOG_DIR key both fall back to
				// java.io.tmpdir.
				if(properties == null || (logdir=properties.getProperty("LOG_DIR"))==null)
				    logdir = System.getProperty("java.io.tmpdir");
			    
			    File file = new File(logdir, buf.toString());
				file.createNewFile();
				
				System.out.println("Deploy Log: "+file.getAbsolutePath());
				
				// The stream is opened without append mode, so the file starts empty; the writer
				// has no auto-flush, so the log methods flush after each line.
				FileOutputStream fout = new FileOutputStream(file);
				PrintWriter out = new PrintWriter(fout, false);
				
				mLogger = new FileLogger(file, out);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
			
		return mLogger;
	}
	
	/**
	 * Writes "[timestamp] what"; a null message is dropped without output.
	 */
	public synchronized void log(String what){
		if (mOut == null || what == null)
			return;
		
		mOut.print('[');
		mOut.print(getTimeStamp());
		mOut.print("] ");
		mOut.println(what);
		mOut.flush();
	}
	
	public synchronized void log(String tag, String what){
		if (mOut == null || tag == null || what == null)
			return;
			
		mOut.print('[');
		mOut.print(getTimeStamp());
		mOut.print(' ');
		mOut.print(tag);
		mOut.print("] ");
		mOut.println(what);
		mOut.flush();
	}
	
	/**
	 * On the twentieth sample this finds min, max and sum and a trimmed average leaving out one
	 * minimum and one maximum, e.g. sum 1000, min 10, max 100 gives (1000 - 110) / 18 = 49 with
	 * integer division, then clears the list and logs.
	 */
	public synchronized void updateSelect(long ms){
		if (mSelectMs == null)
			return;
		
		mSelectMs.add(new Long(ms));
		if (mSelectMs.size() >= MAX_MS_COUNT) {
			long avg = 0;
			long min = 0;
			long max = 0;
			long sum = 0;
			int cnt = 0;
			long val = 0;
			
			for (cnt = 0; cnt < mSelectMs.size(); ++cnt) {
				val = ((Long) mSelectMs.get(cnt)).longValue();
				// The first sample seeds both min and max; afterwards else-if is enough, since a
				// value below the minimum cannot also exceed the maximum.
				if (cnt == 0) {
					min = val;
					max = val;
				}else if (val < min) {
					min = val;
				}else if (val > max) {
					max = val;
				}
				sum += val;
			}
			
			if (cnt > 2) {
				avg = (sum - (min + max)) / (cnt - 2);
			}
			
			mSelectMs.clear();
			
			log("SELECT", "min " + Long.toString(min) + " avg " + Long.toString(avg) + " max " + Long.toString(max) + " sum [ " + Long.toString(sum) + " / " + Integer.toString(cnt) + " ]");
		}
	}
	
	/**
	 * Same computation as updateSelect, on its own INSERT list and tag.
	 */
	public synchronized void updateInsert(long ms){
		if (mInsertMs == null)
			return;
		
		mInsertMs.add(new Long(ms));
		if (mInsertMs.size() >= MAX_MS_COUNT) {
			long avg = 0;
			long min = 0;
			long max = 0;
			long sum = 0;
			int cnt = 0;
			long val = 0;
			
			for (cnt = 0; cnt < mInsertMs.size(); ++cnt) {
				val = ((Long) mInsertMs.get(cnt)).longValue();
				if (cnt == 0) {
					min = val;
					max = val;
				}else if (val < min) {
					min = val;
				}else if (val > max) {
					max = val;
				}
				sum += val;
			}
			
			if (cnt > 2) {
				avg = (sum - (min + max)) / (cnt - 2);
			}
			
			mInsertMs.clear();
			
			log("INSERT", "min " + Long.toString(min) + " avg " + Long.toString(avg) + " max " + Long.toString(max) + " sum [ " + Long.toString(sum) + " / " + Integer.toString(cnt) + " ]");
		}
	}
	
	public synchronized void updateQuery(long ms){
		if (mQueryMs == null)
			return;
		
		mQueryMs.add(new Long(ms));
		if (mQueryMs.size() >= MAX_MS_COUNT) {
			long avg = 0;
			long min = 0;
			long max = 0;
			long sum = 0;
			int cnt = 0;
			long val = 0;
			
			for (cnt = 0; cnt < mQueryMs.size(); ++cnt) {
				val = ((Long) mQueryMs.get(cnt)).longValue();
				if (cnt == 0) {
					min = val;
					max = val;
				}else if (val < min) {
					min = val;
				}else if (val > max) {
					max = val;
				}
				sum += val;
			}
			
			if (cnt > 2) {
				avg = (sum - (min + max)) / (cnt - 2);
			}
			
			mQueryMs.clear();
			
			log("QUERY", "min " + Long.toString(min) + " avg " + Long.toString(avg) + " max " + Long.toString(max) + " sum [ " + Long.toString(sum) + " / " + Integer.toString(cnt) + " ]");
		}
	}

}
