/*
 * Schedules a daily user-table sync through UserSyncMonitorTask, first at 23:55 of the day the
 * monitor is created. The private constructor computes that first run time into the shared static
 * dDate, prints a banner, and registers the task on a new Timer that repeats every 24 hours. The
 * first getInstance call is what starts the schedule; later calls return the same instance and
 * schedule nothing more.
 */
package elletia.beans.usersync;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class UserSyncMonitor {
    static final String LOG_MODULE = "SyncUserTable";
    private static UserSyncMonitor monitor = null;
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day, used as the fixed repeat period.
     */
    private static long periodEveryday = 24*60*60*1000;
    public static Date dDate; 

    /**
     * Synchronized so that two threads making the first call cannot both build an instance and
     * register the task twice.
     */
    public static final synchronized UserSyncMonitor getInstance(){
        if (monitor == null) monitor = new UserSyncMonitor();
        return monitor;
    }

    private UserSyncMonitor(){
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 55);
    	calendar.set(Calendar.SECOND, 0);
    	// Only the time of day is reset, so the date stays today; if the monitor starts after
    	// 23:55, the first time is in the past, Timer runs the task at once and then every 24
    	// hours.
    	dDate = calendar.getTime();

        System.out.println("***************************************************");
        System.out.println("* User Sync Monitor Started ...................OK *");
        System.out.println("* reserved:" + dDate + " delay:" + periodEveryday + "*");
        System.out.println("***************************************************");
        
        // Created with the no-argument constructor, so its thread is not a daemon and keeps the
        // JVM alive for the daily runs.
        Timer tt = new Timer();
        
        try
        {
        	tt.schedule(new UserSyncMonitorTask(), dDate, periodEveryday);
        }
        catch(IllegalArgumentException ia)
        {
        	System.out.println("Usage: UserSyncMonitor.java UserSyncMonitor() IllegalArgumentException");        	
        }
        catch(IllegalStateException is)
        {
        	System.out.println("Usage: UserSyncMonitor.java UserSyncMonitor() IllegalStateException");        	
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
