/*
 * JDBC provider that keeps one pooled connection per transaction in the calling thread's
 * TrxContext. getConnection takes a connection from the pool on first use, turns off auto-commit
 * and stores it in the context, so later calls in the same transaction get that same connection.
 * commit and rollback end the work on the stored connection and then close it.
 */
package elletia.fw.sql.trx;

import java.sql.Connection;
import java.sql.SQLException;

import elletia.fw.base.FWException;
import elletia.fw.base.Validation;
import elletia.fw.logger.Log;
import elletia.fw.sql.pool.ConnectionPoolManager;

/**
 * 트랜잭션을 구현한다.
 * Connection은 커넥션풀에서 얻은 커넥션
 * 
 */
public class TrxProviderImpl extends TrxProvider 
{
	/**
	 * 	트랜잭션을 시작한다.
	 */
	public void begin()
	{
		// Nothing is opened here; the connection is taken lazily by getConnection.
		trace("TrxProvider.begin()");
	}

	/**
	 * 트랜잭션 커밋
	 * @throws FWException 
	 */
	public void commit() throws FWException 
	{
		TrxContext trxContext = getTrxContext();
		Connection conn = (Connection) (trxContext.getConnection());
		Validation.validate(conn);

		String type = null;
		try 
		{
			// A context marked for rollback is rolled back even when commit is called, and type
			// records which one was tried for the error message and trace.
			if (trxContext.isRollbackMarked()) // rollback
			{
				type = "rollback";
                conn.rollback();
			}
			else	// commit
			{
				type = "commit";
                conn.commit();
			}
		}
			catch (SQLException se) 
		{				
			throw new FWException("commit(): " + type + " failed. ", se);
		}
		finally
		{
			// Runs whether or not the commit or rollback succeeded; a failing close is ignored so
			// it does not replace the exception being thrown.
			try { if( conn != null ) conn.close(); } catch( SQLException _ex ) { }
		}

		trace("TrxProvider." + type + "()");        
	}

	/**
	 * 트랜잭션 롤백팩
	 * @throws FWException 
	 */	
	public void rollback() throws FWException 
	{
		TrxContext trxContext = getTrxContext();
		Connection conn = (Connection) (trxContext.getConnection());
		Validation.validate(conn);

		try 
		{
			conn.rollback();
		}
		catch (SQLException se) 
		{
			throw new FWException("rollback(): rollback failed.", se);
		}
		finally
		{
			try { if( conn != null ) conn.close(); } catch( SQLException _ex ) { }
		}

		trace("TrxProvider.rollback()");        
	}

	/**
	 * JDBC 커넥션을 반환한다.
	 * @throws FWException 
	 */
	
	public Connection getConnection( String alias ) throws FWException 
	{
		Connection conn = null;
		TrxContext trxContext = getTrxContext();
		conn = (Connection)(trxContext.getConnection());
		
		if( conn == null )
		{
			conn = getRealConnection( alias );
			try 
			{
				// With auto-commit off, every statement on this connection belongs to one unit
				// that only commit or rollback ends.
				if (conn.getAutoCommit())
				conn.setAutoCommit( false );
			}
			catch( SQLException se ) 
			{
				// Closed before rethrowing because it was never stored in the context and nothing
				// else would close it.
				try { conn.close(); } catch( SQLException _ex ) { }
				throw new FWException(se.getMessage(), se);
			}

			trace("TrxProvider Obtained NEW Connection (TRX scope): " + conn );
			trxContext.setConnection( conn );
		}
		else 
		{
			trace("TrxProvider Obtained OLD Connection (TRX scope): " + conn );
		}		
		return conn;
	}

	private TrxContext getTrxContext() throws FWException 
	{		
		TrxContext trxContext;
		TrxSession trxSession = TrxManager.getSession();
		 
		if( trxSession == null )
			return null;

		trxContext = (TrxContext)(trxSession.getResource( TrxScope.TRX_CONTEXT ));
		
		Validation.validate( trxContext );       
		
		return trxContext;
	}


	private static Connection getRealConnection( String alias ) throws FWException
	{
		Connection conn = null;
		ConnectionPoolManager poolMgr = ConnectionPoolManager.getInstance();
		Validation.validate(poolMgr);
		conn = poolMgr.getConnection( alias );

		Validation.validate(conn);

		return conn;
	}

	private static void trace( String s )
	{
		Log.trace( 2, "(TRX) " + s );
	}

	private void trace( Object obj )
	{
		Log.trace( 2,  "(TRX) " + obj.toString() );
		Log.trace( 2,  obj );
	}
}
