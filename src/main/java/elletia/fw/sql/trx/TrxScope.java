/*
 * Entry point for application code to run work in a transaction bound to the current thread. begin
 * creates a TrxContext with the caller as originator and stores it in the thread's TrxSession; a
 * later begin from a different caller joins it. end, commit and rollback finish the transaction
 * only when given the originator, handing off to the provider, after which the context is reset
 * and removed from the session. getConnection and releaseConnection choose between a
 * transaction-scoped connection and a plain pool connection depending on whether a context exists.
 */
package elletia.fw.sql.trx;

import java.sql.Connection;
import java.sql.SQLException;

import elletia.fw.base.FWException;
import elletia.fw.base.Validation;
import elletia.fw.logger.Log;
import elletia.fw.sql.pool.ConnectionPoolManager;

/**
 * 사용자가 직접 사용하는 인터페이스
 * 
 */
public class TrxScope
{
	public static final String TRX_CONTEXT = "TRX_CONTEXT";
	
	/**
	 * 트랜젝션 시작
	 * @param called 객체
	 */
	public static void begin(Object called)	throws FWException
	{
		TrxContext trxContext = getTrxContext();
		
		if( trxContext != null  )
		{
			if( called == null )
			{
				trxContext.setRollbackOnly();
				throw new FWException("(TRX)caller is null, So mark rollback" );
			}
			
			if( trxContext.isOriginator( called) )
			{
				trxContext.setRollbackOnly();
				throw new FWException("(TRX)caller is not same, So mark rollback" );
			}

			trace( "Join transaction " + called );		
			return;
		}

		// Stored before the checks below, so a context marked for rollback stays in the session
		// even when begin throws.
		trxContext = new TrxContext( called);		
		setTrxContext( trxContext );

		if( called == null )
		{
			trxContext.setRollbackOnly();
			throw new FWException("(TRX)caller is null, So mark rollback" );
		}

		TrxProvider trxProvider = TrxProvider.getInstance();
		if( trxProvider == null )
		{
			trxContext.setRollbackOnly();
			throw new FWException("(TRX)TransactionPrivider is null, So mark rollback" );
		}
		try { trxProvider.begin(); }				
		catch( FWException fe ) { Log.trace( 2, fe ); throw fe; }				

		trace("Transaction begin by " + called );		
	}

	/**
	 * 호출한 객체가 처음 TRX를 생성한 객체일 경우에만 처리
	 * Transaction End
	 * @param called
	 * @throws FWException
	 */
	public static void end( Object called )	throws FWException
	{
		TrxContext trxContext = getTrxContext();

		if( trxContext == null ) 
			throw new FWException("(TRX)No transaction context available");
		
		// A null caller only marks the transaction for rollback and does not finish it.
		if( called == null )
		{
			trace("Caller is null, So mark rollback " );		
			trxContext.setRollbackOnly();
		}
		else if( !trxContext.isOriginator( called) )
		{
			// A caller other than the originator closes a nested block, leaving the transaction
			// open for the originator.
			trace( "Caller is not same, end of nested block " + called );		
			return;
		}
		else if (trxContext.isRollbackMarked())
		{
			rollbackTransaction( trxContext );		
		}
		else
	        commitTransaction( trxContext );		

		trace( "Transaction is end by "+called);
	}
	
	/**
	 * 트랜젝션 롤백전까지 세션이 유지되는 동안 
	 * 해당 메소드에서 트랜젝션 롤백 정보를 플래그로 설정한다.
	 */
	public static void setRollbackOnly()
	{
		trace( "TrxScope.setRollbackOnly()" );		
		TrxContext trxContext = getTrxContext();
		
		if( trxContext != null )
		{
			trxContext.setRollbackOnly();
		}
	}

	public static boolean isRollbackOnly()
	{
		boolean isRollback = false;		
		TrxContext trxContext = getTrxContext();
		if( trxContext != null )
		{
			isRollback = trxContext.isRollbackMarked();
		}
		return isRollback;
	}

	public static void commit( Object called ) throws FWException
	{
		TrxContext trxContext = validateParams( called );

		if ( !trxContext.isRollbackMarked() )
		{			
			commitTransaction( trxContext );
			return;
		}

		// A marked context is rolled back and the caller still gets an exception, so a commit
		// request never silently becomes a rollback.
		rollbackTransaction( trxContext );
		trace( "FRM-10205:Transaction is rolled back" );
		
		throw new FWException("FRM-10205:Transaction is rolled back");
	}

	public static void rollback( Object called ) throws FWException
	{
		TrxContext trxContext = validateParams( called );

		trxContext.setRollbackOnly();

		rollbackTransaction( trxContext );
	}

	/**
	 * With no context, a plain pool connection is returned, and the caller must release it through
	 * releaseConnection. Inside a transaction, a provider failure is logged and rethrown.
	 */
	public static Connection getConnection( String alias ) throws FWException
	{		
		Connection conn = null;		
		TrxContext trxContext = getTrxContext();
			
		if( trxContext == null ) // 트랜젝션 서비스를 사용하지 않을 경우임
		{
			// Outside a transaction the pool connection is handed out directly and is not recorded
			// anywhere.
			conn = getRealConnection( alias );
			trace("TrxScope Obtained Connection (Not TRX Scope) " + conn.hashCode() );
			return conn;
		}

		TrxProvider trxProvider = null;

		trxProvider = TrxProvider.getInstance();
		if( trxProvider == null )
            return null;

		try 
		{ 
			conn = trxProvider.getConnection( alias );
			trace("TrxScope Obtained Connection (TRX Scope)"+conn.hashCode());
		}				
		catch( FWException fe ) { Log.trace( 2, "FRM-10206"+fe); throw fe; }				

		return conn;
	}

	public static void releaseConnection( Connection conn )
	{
		if( conn == null ) return;

		// A connection obtained inside a transaction is left open here; TrxProviderImpl closes it
		// in commit and rollback.
		TrxContext trxContext = getTrxContext();
		
		if( trxContext == null ) // 트랜잭션을 사용하지 않는 곳은 Connection을 닫아준다. 트랙잭션서비스가 닫아주므로 
		{
			trace( "Ready to release Connection (read only): " );
			try { conn.close(); } catch( SQLException _ex ) { }
		}
	}

	private static TrxContext getTrxContext()
	{		
		TrxContext trxContext = null;
		// TrxManager.getSession creates a session for the thread when none exists, so even this
		// lookup registers one, which the sweeper later removes if it stays idle.
		TrxSession trxSession = TrxManager.getSession();

		if( trxSession != null )
			trxContext = (TrxContext)(trxSession.getResource( TRX_CONTEXT ));
		
		Log.trace( 2 , "[NOVA]TrxScope.getTrxContext() : trxContext = " + trxContext);		
		return trxContext;
	}

	private static void setTrxContext( TrxContext trxContext )
	{
		TrxSession trxSession = TrxManager.getSession();
		
		if( trxSession == null )
			return;
		
		trxSession.addResource( TRX_CONTEXT, trxContext );
	}

	private static void removeTrxContext( TrxContext trxContext )
	{   
		TrxSession trxSession = TrxManager.getSession();
		
		if( trxSession == null )
			return;
		
		// Reset before removal so any code still holding the context sees no originator,
		// connection or rollback flag.
		trxContext.reset();
		trxSession.removeResource(TRX_CONTEXT);
	}

	private static void commitTransaction( TrxContext trxContext )	throws FWException
	{
		try
		{
			TrxProvider trxProvider = TrxProvider.getInstance();

			if( trxProvider == null )
				throw new FWException("(TRX)TrxProvider is null");				
			
			trxProvider.commit();
		}
		catch( FWException fe )
		{
			trace(  "Transaction can not be commited" );			
			Log.trace( 2, fe );							
			throw fe;
		}
		finally
		{
			// In finally so the context is removed even when the commit fails, leaving the thread
			// free to begin a new transaction.
			removeTrxContext( trxContext );
		}	
		
		trace( "Transaction commited" );	
	}

	private static void rollbackTransaction( TrxContext trxContext ) throws FWException
	{
		try 
		{
			TrxProvider trxProvider = TrxProvider.getInstance();

			if( trxProvider == null )
				throw new FWException("TrxProvider is null");				
            else
				trxProvider.rollback();
		}			
		catch( FWException fe ) { Log.trace( 2, "FRM-10203:transaction is rollback"+fe ); }				
		finally 
		{ 
			removeTrxContext( trxContext ); 
			trace( "transaction is rollback" );			
		}		
	}

	private static TrxContext validateParams( Object called ) throws FWException
	{
		// The originator check uses reference identity, so commit and rollback must receive the
		// same object that was passed to begin.
		if( called == null )
			throw new FWException("FRM-10001", "caller");
		
		TrxContext trxContext = getTrxContext();		
		if( trxContext == null )
			throw new FWException("FRM-10207 : TrxContext is null");
		else 
			if( !trxContext.isOriginator( called ))
				throw new FWException("FRM-10209 : TrxContext is not equals the originator");			
		
		return trxContext;
	}

	private static Connection getRealConnection( String alias ) throws FWException
	{		
		Connection conn = null;		
		ConnectionPoolManager mgr = ConnectionPoolManager.getInstance();
		Validation.validate(mgr);
		conn = mgr.getConnection(alias);
		Validation.validate(conn);
		
		return conn;
	}

	private static void trace( String s )
	{
		Log.trace( 2, "(TRX)"+s);
	}

	private static void trace( Object obj )
	{
		Log.trace( 2,  "(TRX)" + obj.toString() );
		Log.trace( 2,  obj );
	}
}
