/*
 * Binds one TrxSession to each thread and expires sessions that go unused. getSession looks up the
 * calling thread, creating and registering a session on first use and refreshing the pair's
 * timestamp on each later lookup; removeSession drops the binding. Two maps, keyed by thread and
 * by session ID, point to the same Pair and are changed together under one lock in every method
 * here. A daemon thread started when the class loads sweeps the maps once per timeout period and
 * unbinds any pair not touched for that long, so a thread that never removes its session stays
 * registered until a sweep finds it idle.
 */
package elletia.fw.sql.trx;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import elletia.fw.factory.ObjectFactory;
import elletia.fw.logger.Log;

/**
 * 트랜잭션 세션을 Thread와 연결시켜 관리한다.
 * 사용조건이 맞지 않으면 Memory Leak발생가능
 * 
 *
 */
public class TrxManager extends Thread 
{		
	/**
	 * 	Thread와 TrxSession을 연결시키기 위한 내부 클래스
	 *
	 */
	private static class Pair	
	{
		/**
		 * Last access time in milliseconds, set at creation and on each touch; the sweeper
		 * compares it with the current time.
		 */
		public long m_time;
		public Thread m_thread;
		public TrxSession m_session;
			
		public Pair(Thread thread, TrxSession trxSession)
		{
			m_thread = thread;
			m_session = trxSession;
			touch();
		}
		
		public void touch()
		{
			m_time = System.currentTimeMillis();
		}
	}
	
	private static DateFormat m_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");    
	
	private static PrintWriter m_out;
	private static Map m_threadMap;
	private static Map m_sessionMap;
	/**
	 * Zero-length array used only as the monitor guarding both maps.
	 */
	private static byte[] m_lock; 	

	/** Thread 타임아웃 */
	private static long m_timeout;
	private static boolean m_reload;
	/** Thread 세션의 로그 프린팅 여부 */
	private static boolean isTrace;
	private static TrxManager m_manager;

	private static String TRX_SESSION = "elletia.fw.sql.trx.TrxSession";
	
	static
	{
		// Runs the sweeper as a daemon so it does not keep the JVM alive once the other threads
		// end.
		m_manager = new TrxManager();		
		m_manager.setDaemon(true);
		m_manager.start();
	}	

	private TrxManager()
	{
		init();
		// 초기 타임아웃과 trace 설정을 지정한다.
		initConfig();		
		initMonitor();		
	}

	private void init()
	{
		m_threadMap = new HashMap(10);		
		m_sessionMap =  new HashMap(10);		
		m_lock = new byte[0]; // for synchronized		
		
		m_timeout = 30 * 1000; // 30 seconds		
	}

	private void initConfig()
	{		
		// configure m_timeout		
		int seconds = 30;
		
		// 30 seconds becomes 30000 ms, which serves as both the sweep interval and the idle limit.
		m_timeout = seconds * 1000;
			
		// configure trace flag
		isTrace = false;		
		
		m_out = Log.getWriter(2);
		
		if( isTrace )
		{
			String traceFile = null; 
			PrintWriter printwriter = null;
			
			if( traceFile != null )
				try
				{
					printwriter = new PrintWriter(new FileWriter(traceFile, false), true);
				}
				catch(IOException _ex) { }
			if( printwriter != null )
				m_out = printwriter;
		}
	}

	private static void initMonitor()
	{		
	}

	public void run()
	{
		do
		{
			try
			{
				Thread.sleep(m_timeout);
				
				long currentTimeMillis = System.currentTimeMillis();
				Object pairs[];
				synchronized( m_lock )
				{
					// Copies the pairs under the lock so the expiry checks below run without
					// holding it.
					pairs = m_sessionMap.values().toArray();
				}
				int pairCount = pairs.length;
				
				for( int j = 0; j < pairCount; j++ )
				{
					Pair pair = (Pair)pairs[j];
					
					if( !expired(currentTimeMillis, pair.m_time, m_timeout) ) 
						continue;
					
					synchronized( m_lock )
					{
						// Checked again under the lock because the owning thread may have removed
						// its session after the snapshot was taken.
						if( !m_threadMap.containsKey(pair.m_thread) ) 
							continue;
					
						trace("Removing session: (" + pair.m_thread + "/" + pair.m_session.getID() );
					
						m_threadMap.remove(pair.m_thread);
						m_sessionMap.remove(pair.m_session.getID());
					}
				}
			}
			catch(InterruptedException _ex)
			{
                        
			}
		}
		while( true );
	}

	public static TrxSession getSession()
	{
		Thread thread = Thread.currentThread();
		Pair pair;
		synchronized( m_lock )
		{
			// The key is the calling thread, and other threads never put this key, so creating the
			// session outside the lock below cannot race with another put for the same thread.
			pair = (Pair)m_threadMap.get(thread);
		}

		if(pair == null)
		{
			TrxSession trxSession =(TrxSession)ObjectFactory.getInstance(TRX_SESSION);
			
			pair = new Pair(thread, trxSession);

			synchronized( m_lock )
			{
				m_threadMap.put(thread, pair);
				m_sessionMap.put(trxSession.getID(), pair);
			}
			
			trace("Created session: (" + pair.m_thread + "/" + pair.m_session.getID().toString());
		}
		else
		{
			// Refreshing the time keeps an active thread's session from being swept.
			pair.touch();
			
			trace("Retrieved session: (" + pair.m_thread + "/" + pair.m_session.getID().toString() + ")");
		}
		
		return pair.m_session;
	}
	
	public static TrxSession getSession(Object sessionKey)
	{	
		if( sessionKey == null)
		{
			trace("Provied session ID is null:");
			return null;
		}
		
		TrxSession trxSession = null;		
		Thread thread = Thread.currentThread();
		Pair pair;
		synchronized( m_lock )
		{
			pair = (Pair)m_threadMap.get(thread);
		}

		if(pair == null)
		{
			trace("[TrxManager.getSession(Object)] There is no session(get) bound by thread: ("
					+ thread + "/" + sessionKey.toString());
			return null;			
		}
		
		// IDs are compared by their string form; on a mismatch null is returned and the pair's
		// time is not refreshed.
		if( !sessionKey.toString().equals(pair.m_session.getID().toString()) )
		{
			trace("[TrxManager.getSession(Object)] Session key is different:" + sessionKey.toString() + "/" + pair.m_session.getID().toString());
		}
		else
		{
			trxSession = pair.m_session;
			pair.touch();
			trace("[TrxManager.getSession(Object)] retrieved session via ID : (" + pair.m_thread + "/" + sessionKey.toString() + ")");
		}
		
		return trxSession;
	}

	public static void removeSession()
	{
		Thread thread = Thread.currentThread();
		Pair pair;
		synchronized( m_lock )
		{
			pair = (Pair)m_threadMap.get(thread);
		}

		if(pair == null)
		{
			trace("[TrxManager.removeSession()] There is no session to remove: " + thread);
			return;
		}
		
		synchronized(m_lock)
		{
			m_threadMap.remove(thread);
			m_sessionMap.remove(pair.m_session.getID());
		}
		trace("[TrxManager.removeSession()] removed session: (" + pair.m_thread + "/" + pair.m_session.getID().toString());	
	}

	public static void removeSession(Object serviceKey)
	{
		if( serviceKey == null )
			trace("Provied session ID is null:");
		
		Thread thread = Thread.currentThread();
		Pair pair;
		synchronized( m_lock )
		{
			pair = (Pair)m_threadMap.get(thread);
		}
		
		if(pair == null)
		{
			trace("There is no session(remove) bound by thread: (" + thread + "/" + serviceKey);
			return;
		}
		
		synchronized( m_lock )
		{
			m_threadMap.remove(thread);
			m_sessionMap.remove(pair.m_session.getID());			
		}
		
		trace("removed session: (" + pair.m_thread + "/" + pair.m_session.getID().toString() );	
	}

	private static boolean expired(long current, long markup, long timeout){
		// E.g. touched at 1000 and checked at 31000 with a 30000 timeout: 30000 >= 30000, so it
		// has expired; because sweeps run once per period, an idle session survives roughly one to
		// two periods.
		if(current - markup >= timeout)
			return true;
		else
			return false;
	}

	// DEBUGGING MESSAGE METHOD	
	private static void trace(String s)
	{
		Log.trace(2, "(TRX)" + s);
	}

	private void trace(Object obj)
	{
		Log.trace(2, "(TRX)" + obj.toString());
		Log.trace(2, obj);
	}
}
