/*
 * Prints framed console messages filtered by a numeric level: a message shows when its level is at
 * most the instance's logLevel, while exceptions print regardless of level, together with their
 * stack trace. A null message or exception prints "null" instead.
 */
package elletia.web.controller.content.contentBehavior;

import java.util.Calendar;

public class Log{

	public static int HIGH_LEVEL 	= 3;
	public static int MIDDLE_LEVEL 	= 2;
	public static int LOW_LEVEL 		= 1;
	
	public int logLevel = LOW_LEVEL;
	
	public Log(int logLevel){
		this.logLevel = logLevel;
	}
	public Log(String level){
		// Any string other than "1", "2" or "3", including null, leaves the default LOW_LEVEL.
		if( level !=null && level.equals("3") )
			logLevel = HIGH_LEVEL;
		else if( level !=null && level.equals("2") )
			logLevel = MIDDLE_LEVEL;
		else if( level !=null && level.equals("1") )
			logLevel = LOW_LEVEL;
	}
	
	private boolean validCheck(String command, Object obj){
		if( obj == null ){
			this.printLog(command, "null");
			return false;
		}
		return true;
	}
	
	public void log(String command, String logStr, int level){
		if( !validCheck(command,logStr) ){
			return;
		}
		
		// For example, with logLevel 2, MIDDLE (2) and LOW (1) messages print but HIGH (3) ones do
		// not.
		if( level <= logLevel )
			printLog(command,logStr);
	}
	public void log(String command, Exception e ){
		if( !validCheck(command,e) )
			return;
		
		printLog(command,e);
		e.printStackTrace();
	}
	
	private void printLog(String command, Object obj){
		System.out.println("******************************************************************************");
		System.out.print( "*>> MSAF LOG LEV "+logLevel+" << "+
						command+" :: "+
						Calendar.getInstance().getTime()+" :: "+
						obj.toString()+
						"\n");
		System.out.println("******************************************************************************");
	}
	
}
