/*
 * Executes Persistable requests over JDBC connections taken from TrxScope for the configured pool,
 * dispatching each by operation type to a query, update, procedure call, DDL or parameter-batch
 * routine. The routines bind parameters by the same rules and release the connection through
 * closeConnection on success, and again in their finally blocks. On SQLException each routine
 * marks the TrxScope transaction rollback-only and rethrows an FWException carrying the SQL. The
 * connection is cached in m_conn by getConnection. Batch mode, enabled by addBatch, stops
 * closeConnection from releasing it, so executeBatch runs every queued Persistable on one
 * connection and then calls clear. The pool name is read only when a connection is first obtained,
 * so changing it has no effect until the cached connection is released.
 */
package elletia.fw.sql.persistent;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import elletia.fw.base.FWException;
import elletia.fw.base.Validation;
import elletia.fw.factory.ObjectFactory;
import elletia.fw.factory.RowSetFactory;
import elletia.fw.logger.Log;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.trx.TrxScope;
import elletia.fw.util.NullObject;

public class TrxPersistentHandlerImpl implements PersistentHandler {
	
	/**
	 * 커넥션 풀이름
	 */
	private String m_pool;
	
	/**
	 * 커넥션
	 */
	private Connection m_conn;
	
	/**
	 * 배치모드 사용여부
	 */
	private boolean m_batch;
	
	/**
	 * 배치로 실행될 질의리스트
	 */
	private List m_persistables;
	

	/**
	 * Dispatches on getOperation. Queries and calls return the RowSet their routine builds; DML,
	 * DDL and batch DML return a fresh RowSet from ObjectFactory carrying only the success flag.
	 * An unknown operation code throws FWException, and a PERSISTABLE_BATCH_DML request that is
	 * not a PersistableBatchDML fails on the cast.
	 */
	@Override
	public RowSet execute(Persistable persistable) throws FWException 
	{
		Validation.validate(persistable);
		// Writes the SQL and parameters to standard output on every call, in addition to the Log
		// tracing the routines do.
		System.out.println("#####TRX SQL : " +  persistable.getStatement());
		System.out.println("#####TRX PARAMS : " +  persistable.getParameters());
		
		RowSet rowset = null;
		System.out.println("TrxPersistentHandlerImpl : " + persistable.getOperation());
		switch(persistable.getOperation())
		{
		//load
		case Persistable.PERSISTABLE_QUERY:
			
			rowset = load(persistable);
			break;
			
		//save
		case Persistable.PERSISTABLE_DML:
			rowset = (RowSet) ObjectFactory.getInstance("RowSet", true);
			rowset.setSuccess(save(persistable));
			break;
		
		//call
		case Persistable.PERSISTABLE_CALL:
			rowset = call(persistable);
			break;
			
		//ddl
		case Persistable.PERSISTABLE_DDL:
			rowset = (RowSet) ObjectFactory.getInstance("RowSet", true);
			rowset.setSuccess(ddl(persistable));
			break;
	
		//batch save
		case Persistable.PERSISTABLE_BATCH_DML:
			rowset = (RowSet) ObjectFactory.getInstance("RowSet", true);
			rowset.setSuccess(batchSave((PersistableBatchDML)persistable));
			break;
	
		default:
				throw new FWException("Invalid Persistable Operation type-" + persistable.getOperation());
		}
		
		return rowset;
	}

	/**
	 * 레코드를 저장한다.
	 * @return boolean
	 * @param persistable Persistable
	 * @exception FWException 수행중 예외 발생. 
	 */
	private boolean save(Persistable persistable) throws FWException {
		// Returns true only when executeUpdate reports at least one affected row, so an UPDATE
		// that matches no rows yields false rather than an error.
		String sql = persistable.getStatement();

		//유효성 테스트
		Validation.validate(sql);

		List params = persistable.getParameters();
		
		trace(sql);	
		traceParam(params, false);
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		int count = 0;

		try {
			conn = getConnection();

			
			pstmt = conn.prepareStatement(sql);
			// Parameters bind by list position, so element 0 goes to placeholder 1. A NullObject
			// binds SQL NULL with its own type code, a String goes through setString, and anything
			// else through setObject.
			if (params != null) {
				Object obj = null;
				for (int i = 0; i < params.size(); i++)
				{
					obj = params.get(i);
					if (obj instanceof NullObject) 
					{
						pstmt.setNull(i + 1, ((NullObject) obj).getType());
					}
					else if(obj instanceof String)
					{
						setString((String)obj, pstmt, i + 1);
					}
					else 
					{
						pstmt.setObject(i + 1, obj);
					}							
				}
			}
			
			count = pstmt.executeUpdate();
			pstmt.close();
			// On success the connection is released here outside batch mode, and pstmt and conn
			// are nulled so the finally block does not close them a second time.
			closeConnection(conn, false);

			pstmt = null;
			conn = null;

			return count > 0;
		} catch (SQLException se) {
			Log.debug(se);
			// Error detail is the SQL followed by one "position=n,value=v" line per binding, or
			// "No Binding Object" when the list is null.
			StringBuffer sb = new StringBuffer();
			sb.append(sql);
			if (params != null) {
				sb.append("\nBinding object");
				for (int i = 0; i < params.size(); i++)
					sb.append("\nposition=").append(i + 1).append(",value=").append(params.get(i));
			} else
				sb.append("\nNo Binding Object");
			sb.append("\n");

			// Flags the TrxScope transaction as rollback-only before the exception leaves; every
			// SQLException path in this class does the same.
			TrxScope.setRollbackOnly();

			throw new FWException("FW-2000", sb.toString(), se);
		} catch (Exception e) {
			// Non-SQL failures are printed and rethrown as FWException without the cause and
			// without marking rollback-only.
			e.printStackTrace();
			throw new FWException("FW-2000-exception");
		} finally{
			// Close errors are swallowed so they cannot replace the exception already propagating.
			try
			{
				if (pstmt != null)
					pstmt.close();
			}
			catch(SQLException sqle){
			}
			try
			{
				if(conn != null)
					closeConnection(conn,false);
			}
			catch(SQLException sqle)
			{
			}
		}
	}
	
	/**
	 * 하나의 SQL을 여러 파라미터 세트로 하나의 Connection을 통해 일괄 수행한다.
	 */
   
	private boolean batchSave(PersistableBatchDML persistableBatch) throws FWException
    {
        // The statement is prepared once, and each element of the parameter list, itself a List,
        // is bound and added as one batch entry. Returns true whenever no exception is raised; the
        // update counts from executeBatch are not inspected.
        String sql = persistableBatch.getStatement();

        //유효성 테스트
        Validation.validate(sql);
        List params = null;
        trace(sql);
        List paramList = persistableBatch.getParameterList();
        Validation.validate(paramList, "Parameter list for batch save is null");
        
        // param 리스트를 loop 돌면서 각각의 param을 set한다
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = getConnection();
            // Auto-commit is switched off on the connection before any batch entry is added.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; paramList != null && i < paramList.size(); i++)
            {
                params = (List)paramList.get(i);
                traceParam(params, false);
                int size;
                // Null or empty parameter sets are skipped without adding an entry; for example,
                // sets [a,b], empty, [c,d] add two batch entries.
                if ((params == null) || (size = params.size()) <= 0)
                    continue;
                Object obj = null;
                for (int j = 0; j < size; j++)
                {
                    obj = params.get(j);
                    if (obj instanceof NullObject) 
                    {
                        pstmt.setNull(j + 1, ((NullObject) obj).getType());
                    }
                    else if(obj instanceof String)
                    {
                        setString((String)obj, pstmt, j + 1);
                    }
                    else 
                    {
                        pstmt.setObject(j + 1, obj);
                    }                           
                }

                pstmt.addBatch();
            }

            pstmt.executeBatch();
            pstmt.close();
            closeConnection(conn, false);
            pstmt = null;
            conn = null;
        } catch (SQLException se) {
            Log.debug(se);
            StringBuffer sb = new StringBuffer();
            sb.append(sql);
            // params still holds the set bound last, so the error detail shows that set even when
            // the failure comes from executeBatch after all sets were bound.
            if (params != null) {
                sb.append("\nBinding object");
                for (int i = 0; i < params.size(); i++)
                    sb.append("\nposition=").append(i + 1).append(",value=").append(params.get(i));
            } else
                sb.append("\nNo Binding Object");
            sb.append("\n");

            TrxScope.setRollbackOnly();

            throw new FWException("FW-2000", sb.toString(), se);
        }
        finally{
            try
            {
                if (pstmt != null)
                    pstmt.close();
            }
            catch(SQLException sqle){
            }
            try
            {
                if(conn != null)
                    closeConnection(conn,false);
            }
            catch(SQLException sqle)
            {
            }
        }
        return true;
    }
	
	/**
	 * DDL을 수행한다.
	 */
	private boolean ddl(Persistable persistable) throws FWException
	{
		// Runs the text through a plain Statement with no parameter binding, and returns true
		// unless execute throws, regardless of what execute returns.
		String sql = persistable.getStatement();
		
		//유효성 테스트
		Validation.validate(sql);
		
		// Logged directly at level 4, without the "(SQL)" prefix that trace adds for the other
		// routines.
		Log.trace(4, sql);	
		
		Connection conn = null;
		Statement stmt = null;

		try {
			conn = getConnection();
			
			stmt = conn.createStatement();
			
			stmt.execute(sql);
 			stmt.close();
 			closeConnection(conn, false);
 				
			stmt = null;
			conn = null;
			
		} catch (SQLException se) {
			Log.debug(se);
			StringBuffer sb = new StringBuffer();
			
			sb.append(sql);			
			sb.append("\n");

			TrxScope.setRollbackOnly();

			throw new FWException("FW-2000", sb.toString(), se);
		}finally{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch(SQLException sqle){
			}
			try
			{
				if(conn != null)
					closeConnection(conn,false);
			}
			catch(SQLException sqle){
			}
		}

		return true;
	}

	/**
	 * 프로시저를 호출하고 OUT 파라미터 값을 한 행으로 반환한다.
	 * @param persistable Persistable
	 * @return RowSet
	 * @exception FWException
	 */
	private RowSet call(Persistable persistable) throws FWException {
		// IN parameters are InParamType entries carrying their own paramIndex, so binding follows
		// paramIndex rather than list position. OUT parameters are OutParamType entries registered
		// by paramIndex and sqlType, plus typeName when one is set.
		String sql = persistable.getStatement();

		//유효성 테스트
		Validation.validate(sql);

		List params = persistable.getParameters();
		List outParams = persistable.getOutParameters();
		
		trace(sql);
		traceParam(params, true);
	
		Connection conn = null;
		CallableStatement cstmt = null;
		PersistableCallImpl.OutParamType outp[] = null;
		// The returned RowSet always holds exactly one row, with one column per non-null OUT
		// parameter, or no columns when none are registered.
		RowSet rowset = (RowSet)ObjectFactory.getInstance("RowSet", true);
		boolean proc = false;
		int outParamCount = 0;

		try {
			conn = getConnection();
			
			cstmt = conn.prepareCall(sql);
			
			//#1. IN 파라미터 바인딩
			int size;
			if (params != null && (size = params.size()) > 0) {
				for (int i = 0; i < size; i++) {
					PersistableCallImpl.InParamType inp = (PersistableCallImpl.InParamType) params.get(i);
					
					// Null IN entries are skipped, leaving that placeholder unbound by this loop.
					if(inp != null)
					{  
						if (inp.obj instanceof NullObject) 
							cstmt.setNull(inp.paramIndex, ((NullObject) inp.obj).getType());
						else if(inp.obj instanceof String)
							setString((String)(inp.obj), cstmt, inp.paramIndex);
						else
							cstmt.setObject(inp.paramIndex, inp.obj);
					}
				}
			}
			
			//#2. OUT 파라미터 설정
			if(outParams != null && (size = outParams.size()) > 0)
			{
				outp = new PersistableCallImpl.OutParamType[size];
				
				outParams.toArray(outp);
				
				for(int i = 0; i < size; i ++)
				{
					PersistableCallImpl.OutParamType op = outp[i];
					if(op != null)
					{
						outParamCount++;
						
						if(op.typeName != null)
							cstmt.registerOutParameter(op.paramIndex, op.sqlType, op.typeName);
						else 
							cstmt.registerOutParameter(op.paramIndex, op.sqlType);
					}
				}
			}
			
			
			proc = cstmt.execute();
			
			// OUT values are read after execute and before cstmt is closed, since
			// CallableStatement getters need the open statement.
			Row arow = rowset.newRow();
			
			// OUT values are read from each registered OUT parameter's own paramIndex, one column
			// each; null entries are skipped.
			for(int i = 0; outp != null && i < outp.length; i ++)
			{
				if(outp[i] != null)
					RowSetFactory.addColumn(arow, cstmt, outp[i].paramIndex,  outp[i].sqlType);
			}
			
			rowset.addRow(arow);
			
			
			cstmt.close();
			closeConnection(conn,false);
			cstmt = null;
			conn = null;
			outp = null;

			return rowset;
		} catch (SQLException se) {
			Log.debug(se);
			StringBuffer sb = new StringBuffer();
			sb.append(sql);
			// Positions printed here are list positions, and the values are the InParamType
			// entries themselves rather than their paramIndex.
			if (params != null) {
				sb.append("\nBinding object");
				for (int i = 0; i < params.size(); i++)
					sb.append("\nposition=").append(i + 1).append(",value=").append(params.get(i));
			} else
				sb.append("\nNo Binding Object");
			sb.append("\n");

			TrxScope.setRollbackOnly();

			throw new FWException("FW-2000", sb.toString(), se);
		}
		finally{
			try
			{
				if (cstmt != null)
					cstmt.close();
			}
			catch(SQLException sqle){
			}
			try
			{
				if(conn != null)
					closeConnection(conn,false);
			}
			catch(SQLException sqle){
			}
		}
	}

	/**
	 * 입력된 질의를 가져온다.
	 * @return RowSet
	 * @param persistable Persistable
	 * @exception FWException 수행중 예외 발생. 
	 */
	protected RowSet load(Persistable persistable) throws FWException {
		// Builds a RowSet from the query's ResultSet, applying the fetch size, maximum row count
		// and query timeout the Persistable supplies before binding.
		String sql = persistable.getStatement();

		//유효성 테스트
		Validation.validate(sql);
		
		List params = persistable.getParameters();

		
		trace(sql);	
		traceParam(params, false);

		Connection conn = null;
		PreparedStatement pstmt = null;
		RowSet rowset = null;

		try {
			conn = getConnection();
			
			pstmt = conn.prepareStatement(sql);
			
		    pstmt.setFetchSize(persistable.getFetchSize());
			pstmt.setMaxRows(persistable.getMaxRows());
			pstmt.setQueryTimeout(persistable.getQueryTimeout());
			
			if (params != null) {
				Object obj = null;
				for (int i = 0; i < params.size(); i++) {
					obj = params.get(i);
					if (obj instanceof NullObject) 
					{
						System.out.println("*************TRX : NullObject "+ obj);
						pstmt.setNull(i + 1, ((NullObject) obj).getType());
					}
					else if(obj instanceof String) 
					{
						System.out.println("*************TRX : String "+ obj);
						setString((String)obj, pstmt, i + 1);
					}
					else if(obj instanceof Timestamp) 
					{
						// Timestamps get setTimestamp here, whereas save, batchSave and call bind
						// them through setObject.
						System.out.println("*************TRX : Timestamp "+ obj);
						pstmt.setTimestamp(i + 1, (Timestamp) obj);
					}
					else 
					{
						System.out.println("*************TRX : else "+ obj);
						pstmt.setObject(i + 1, obj);
					}							
				}
			}
			// The RowSet is built before pstmt.close(), because closing a JDBC statement also
			// closes its ResultSet.
			rowset = RowSetFactory.getRowSet(pstmt.executeQuery());
			
			pstmt.close();
			closeConnection(conn,false);
			
			pstmt = null;
			conn = null;
			
			return rowset;
		} catch (SQLException se) {
			Log.debug(se);
			StringBuffer sb = new StringBuffer();
			sb.append(sql);
			if (params != null) {
				sb.append("\nBinding object");
				for (int i = 0; i < params.size(); i++)
					sb.append("\nposition=").append(i + 1).append(",value=").append(params.get(i));
			} else
				sb.append("\nNo Binding Object");
			sb.append("\n");

			TrxScope.setRollbackOnly();
			throw new FWException("FW-2000", sb.toString(), se);
		}
		finally{
			try
			{
				if (pstmt != null)
					pstmt.close();
			}
			catch(SQLException sqle){
			}
			try
			{
				if(conn != null)
					closeConnection(conn,false);
			}
			catch(SQLException sqle1){
			}
		}
	}

	/**
	 * 커넥션을 얻는다.
	 * @return java.sql.Connection
	 * @exception FWException
	 */
	private Connection getConnection() throws FWException {
		// A connection is fetched from TrxScope only when none is cached, and it is validated
		// right after being stored. Later calls return the same object until closeConnection or
		// clear sets m_conn to null.
		if (m_conn == null) {
			m_conn = TrxScope.getConnection(m_pool);

			Validation.validate(m_conn);
		}
		
		return m_conn;
	}

	/**
	 * 커넥션을 닫는다. 배치모드에서는 force가 아니면 유지한다.
	 * @param conn java.sql.Connection
	 * @param force 배치모드와 무관하게 닫을지 여부
	 * @exception SQLException
	 */
	private void closeConnection(Connection conn, boolean force) throws SQLException 
	{
		if (conn == null)
			return;
		    	        
		// The condition reduces to force || !m_batch. In batch mode without force nothing happens,
		// and m_conn stays cached for the next statement.
		if ((force) || (!force && !m_batch)) {
			try
			{
                // It is m_conn, not the conn argument, that is released; within this class conn
                // always comes from getConnection and so is the same object. m_conn is nulled in
                // finally even when the release throws.
                TrxScope.releaseConnection(m_conn);
                if (conn.equals(m_conn))
                    m_conn = null;
			}
			finally {
                m_conn = null;
            }
		}
	}
	/**
	 * 일괄 수행 할 엔티티를 추가한다.
	 * @param persistable Persistable
	 * @exception FWException 유효성 오류 발생. 
	 */
	@Override
	public void addBatch(Persistable persistable) throws FWException {
		Validation.validate(persistable, "Persistable is null");
		
		// Queuing switches batch mode on, so any execute call made before executeBatch or clear
		// also keeps the connection open.
		setBatchMode(true);
		
		if(m_persistables == null) {
			m_persistables = new ArrayList(4);	
		}

		m_persistables.add(persistable);
	}
	/**
	 * 요청된 질의일괄 수행한다.
	 * @return RowSet[] 실행 결과값.
	 * @exception FWException 수행중 오류 발생. 
	 */
	@Override
	public RowSet[] executeBatch() throws FWException {
		// Throws when batch mode is off or nothing is queued, as on a second call, because the
		// first call's clear empties the queue and turns batch mode off.
		if(!m_batch || (m_persistables == null) || m_persistables.size() == 0) {
			throw new FWException("FW-xxxx", "There is no Persistable to be executed in batch mode");
		}
		
		List results = new ArrayList(m_persistables.size());
		
			//질의들을 수행한다.
		Connection conn = null;
		
		try
		{
		    // Fetched up front so every execute below reuses this cached connection; each
		    // routine's closeConnection(conn, false) is a no-op while m_batch is true.
		    conn = getConnection();
		    				
			for(int i = 0; i < m_persistables.size(); i ++) 
			{
				// Persistables run in queue order. The first FWException stops the loop and
				// propagates, so later entries are never executed. Null RowSets are dropped, so
				// the result array can be shorter than the queue.
				RowSet rowset = execute((Persistable)m_persistables.get(i));
				
				if(rowset != null) {					 
					results.add(rowset);
				}
			}
		}
        catch(FWException fwe)
		{	
		    throw fwe;
		}
		finally{
			try
			{
			    // Still a no-op because m_batch is true. The actual release happens in clear,
			    // which also empties the queue and resets batch mode whether or not the batch
			    // failed.
			    closeConnection(conn, false);
			}
			catch(Exception e)
			{
			}
			
    	    clear();
		}
		
		//결과값 생성
		if(results == null) {
			return new RowSet[0];
		}
		
		RowSet[] rowsets = new RowSet[results.size()];
		results.toArray(rowsets);
		
		results.clear();
		results = null;
		
		return rowsets;	
	}
	
	@Override
	public String getPoolName()
	{
		return m_pool;
	}
	
	/**
	 * 커넥션 풀이름을 설정한다.
	 * 
	 * @param pool 풀이름
	 */
	@Override
	public void setPoolName(String pool)
	{
		m_pool = pool;
	}

	/**
	 * 일괄(배치) 수행 모드를 설정한다.
	 * @param batch boolean
	 */
	@Override
	public void setBatchMode(boolean batch) {
		m_batch = batch;
	}
	/**
	 * 일괄(배치) 수행 모드여부를 반환한다.
	 * @return boolean
	 */
	@Override
	public boolean isBatchMode() {
		return m_batch;
	}
	/**
	 * 자원을 해제한다.
	 */
	@Override
	public void clear() {
		//커넥션을 종료한다.
		if(m_conn != null) {
			try
			{
			    // Releases the cached connection and nulls it even when the release throws.
			    TrxScope.releaseConnection(m_conn);
			}
			finally
			{
				m_conn = null;	
			}
		}
		
		//엔티티 자원정리
		if(m_persistables != null)
		{
			// Each queued Persistable gets its own clear call before the list is dropped.
			for(int i = 0; i < m_persistables.size(); i ++) 
			{
				((Persistable)m_persistables.get(i)).clear();
			}
			m_persistables.clear();
			m_persistables = null;
		}
	
		// Resetting batch mode makes later closeConnection calls release the connection again.
		m_batch = false;
	}
	/**
	 * 파라미터를 추적한다.
	 * @param params 파라미터 리스트
	 * @param isCall boolean 함수호출여부
	 */
	private static void traceParam(List params, boolean isCall) {
		// Produces text such as "param= {1=x,2=y}". For procedure calls only non-null InParamType
		// entries are printed, numbered by list position, showing their obj values.
		if (params != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("param= {");
			
			if(isCall)
			{
			    PersistableCallImpl.InParamType inp = null;
				for (int i = 0; i < params.size(); i++) {
					inp = (PersistableCallImpl.InParamType) params.get(i);
					if(inp != null) {
						sb.append(String.valueOf(i + 1)).append("=").append(String.valueOf(inp.obj)).append(",");     
					}
				}
			}
			else
			{
				for (int i = 0; i < params.size(); i++) {
					sb.append(String.valueOf(i + 1)).append("=").append(params.get(i).toString()).append(",");			
				}
			}
			// Drops the trailing comma left by the last entry.
			sb.setLength(sb.length() - 1);
			sb.append("}");
			
			
			trace(sb.toString());
			
			sb = null;
		}
	}
	
	/* 1422바이트 이상의 문자열은 문자 스트림으로 바인딩한다. */
	private void setString(String value, PreparedStatement pstmt, int pos) throws SQLException
	{
		// Measured in bytes of the platform default charset, not characters. For example, 500
		// ASCII characters are 500 bytes and use setString, while 500 Hangul characters in UTF-8
		// are 1500 bytes and use the stream. The stream length passed is value.length(), the
		// character count.
		int len = value.getBytes().length;
		
		if(len >= 1422)
		{
			StringReader reader = new StringReader(value);
			pstmt.setCharacterStream(pos, reader, value.length());
		}
		else
		{
			pstmt.setString(pos,value);
		}
	}	
	
	/**
	 * 질의문을 로그에 출력시킨다.
	 * 
	 * @param message 출력시킬 메시지
	 */
	private static void trace(String message)
	{
		// String overload, used by the routines and traceParam because they pass String values.
		Log.trace(4, "(SQL)" + message);
	}

	/**
	 * 질의파라미터를 로그에 출력시킨다.
	 * 
	 * @param obj 출력시킬 객체
	 */
	private static void trace(Object obj)
	{
		// Logs the object's toString with the prefix, then passes the object itself to Log.
		Log.trace(4, "(SQL)" + obj.toString());
		Log.trace(4, obj);
	}

	/**
	 * 자원을 해제한다.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable {
		// Releases the connection and the queue if the handler is finalized without an explicit
		// clear.
		clear();
		
		super.finalize();
	}
}
