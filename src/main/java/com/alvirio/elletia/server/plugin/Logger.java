/*
 * Writes timestamped, tagged lines to standard output or to a size-limited file, through one
 * shared instance. createInstance picks the output on its first call; later calls only update the
 * size limit. log drops null text, unknown tags, and DEBUG lines when debug is off, and it writes
 * under a class-wide lock. After enough messages, log checks the file size and hands an oversized
 * file to prepareFile. prepareFile renames the old file to a numbered sibling, opens a fresh file,
 * and replaces the shared instance.
 */
package com.alvirio.elletia.server.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	public static final int T_INFO = 0;
	public static final int T_WARN = 1;
	public static final int T_ERROR = 2;
	public static final int T_DEBUG = 3;
	
	static final String[] TAG_NAMES = {"INFO", "WARN", "ERROR", "DEBUG"};	
	public static final long MAX_FILE_SIZE = 100*1024*1024;
	static final int CHECK_LOG_COUNT = 100;	
	static int count = 0;
	/**
	 * Starts at MAX_FILE_SIZE, which is 100*1024*1024 = 104857600 bytes. Each createInstance call
	 * replaces it, even when the instance already exists.
	 */
	static long maxSize = MAX_FILE_SIZE;
	
	File file = null;
	PrintWriter fout = null;
	
	boolean debug = false;
	
	static Logger m_logger = null;
	
	Logger(boolean debug){
		this.debug = debug;
	}
	
	/**
	* console
	*/
	public static Logger createInstance(long logfileSize, boolean debug){
		maxSize = logfileSize;
		
		if (m_logger == null){
			m_logger = new Logger(debug);
			m_logger.file = null;			
			m_logger.fout = new PrintWriter(System.out, true);
		}
		
		return m_logger;
	}
	
	/**
	* file
	*/
	public static Logger createInstance(File file, long logfileSize, boolean debug) throws IOException{
		// A null file returns null without creating an instance or changing the size limit.
		if (file == null)
			return null;
		
		maxSize = logfileSize;
		
		if (m_logger == null){
			prepareFile(file, debug);
		} 
		
		return m_logger;
	}
	
	public static Logger getInstance(){
		return m_logger;
	}
	
	public boolean debug(){
		return debug;
	}
	
	public void log(String module, int tag, String what){
		synchronized (Logger.class){
		if (what == null || m_logger == null || m_logger.fout == null)
			return;
		
		if (tag < T_INFO || tag > T_DEBUG)
			return;

		// The debug flag comes from this instance, but output goes through the current shared
		// instance, which prepareFile may have replaced.
		if (tag == T_DEBUG && !debug)
			return;
		
		// check the file size only every CHECK_LOG_COUNT messages
		if (++count > CHECK_LOG_COUNT){
			if (m_logger.file != null){
				if (m_logger.file.length() > maxSize){
					count = 0;
					
					try {
						prepareFile(m_logger.file, debug);
					} catch (IOException e) {
						// If opening the new file failed after the old writer was closed, fout is
						// null. The trace then goes to a fresh stdout writer, and all later output
						// switches to stdout.
						e.printStackTrace(getInstance().getWriter());
						if (m_logger.fout == null)
							m_logger.fout = m_logger.getWriter();
					}
				}
			}
		}
		
		m_logger.fout.print('[');
		m_logger.fout.print(TAG_NAMES[tag]);
		m_logger.fout.print(' ');
		m_logger.fout.print(getDateString());
		if (module != null){
			m_logger.fout.print(' ');
			m_logger.fout.print(module);
		}
		m_logger.fout.print("] ");
		m_logger.fout.println(what);
		}
	}
	
	/**
	 * Falls back to an autoflushing stdout writer when no output is open.
	 */
	public PrintWriter getWriter(){
		if (fout == null)
			return new PrintWriter(System.out, true);
		else
			return fout;
	}
	
	/**
	 * Builds a new formatter on each call and formats the current local time as year.month.day
	 * hour:minute:second.
	 */
	String getDateString(){
		 SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		 
		 return fmt.format(new Date());
	}
	
	// moves an existing log file aside to the next free "<name>.<n>" and opens a fresh one
	static void prepareFile(File curFile, boolean debug) throws FileNotFoundException{
		File parentDir = curFile.getParentFile();
		if (parentDir != null)
			parentDir.mkdirs();
		
		boolean append = false;
		if (curFile.exists() && curFile.isFile()){
			File logFile = null;
			int i = 0;
			
			// Picks the first unused numeric suffix. For example, if app.log.1 and app.log.2
			// exist, the old app.log becomes app.log.3.
			do{
				logFile = new File(curFile.getParent(), curFile.getName() + "." + (++i));
			}
			while(logFile.exists());
			
			// The old writer is closed and cleared before the rename. If the new FileOutputStream
			// then fails, the shared instance is left with a null writer.
			if (m_logger != null && m_logger.fout != null){
				m_logger.fout.close();
				m_logger.fout = null;
			}			
			
			append = !curFile.renameTo(logFile);
		}
		// Appends only when the old file could not be moved aside; autoflush writes on each println.
		PrintWriter out = new PrintWriter(new FileOutputStream(curFile, append), true);
		m_logger = new Logger(debug);
		m_logger.file = curFile;
		m_logger.fout = out;
	}
}
