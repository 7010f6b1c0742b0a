/*
 * Runs one parameterized SQL query against a named connection pool and wraps the result in a
 * RowSet. Callers set the statement and limits, add bind values in order, then call execute.
 * execute opens a pooled connection, binds each value by position, runs the query and closes the
 * statement and connection. It then clears the SQL and the bound values, while pool name, fetch
 * size, row cap and timeout carry over to the next run.
 */
package elletia.fw.sql.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import elletia.fw.base.FWException;
import elletia.fw.factory.RowSetFactory;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.pool.ConnectionPoolManager;
import elletia.fw.util.NullObject;

public class QueryEngine implements QueryObject {
	private String m_poolName;
	private String m_sql;
	/**
	 * Bind values in positional order; null until the first addParameter, and NullObject entries
	 * stand for SQL NULL.
	 */
	private List m_parameters;
	private int m_operation;	

	/** Row fetch size */
    private int m_fetchSize = 50;   
	
    /** Max Row */
    private int m_maxRow = 500;   
        

	/**
	 * Passed to setQueryTimeout, which JDBC measures in seconds.
	 */
	private int m_queryTimeout = 300;   
    
	/**
	 * Fetched once at class load and shared by every instance.
	 */
	private static ConnectionPoolManager m_poolMgr = ConnectionPoolManager.getInstance();
	
	/**
	 * If query throws, recycle is skipped and the statement and parameters stay set.
	 */
	public RowSet execute() throws FWException {
		RowSet rowset = query();
		recycle();
		return rowset;
	}

	private RowSet query() throws FWException {
		trace();
		RowSet rowset = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = m_poolMgr.getConnection(m_poolName);
			pstmt = conn.prepareStatement(m_sql);
			pstmt.setFetchSize(m_fetchSize);    
			pstmt.setMaxRows(m_maxRow);
			pstmt.setQueryTimeout(m_queryTimeout);
			Object obj = null;
			// JDBC parameter indexes start at 1, so list entry 0 binds to index 1 and entry 2
			// binds to index 3.
			for (int i = 0; m_parameters != null && i < m_parameters.size(); i++) {
				obj = m_parameters.get(i);
				// setNull needs a column type, which the NullObject carries.
				if (obj instanceof NullObject) {
					pstmt.setNull((i + 1), ((NullObject) obj).getType());
				} else {
					pstmt.setObject((i + 1), obj);
				}
			}
			// Under JDBC, closing the statement also closes its ResultSet, so the RowSet is built
			// before the closes below.
			rowset = RowSetFactory.getRowSet(pstmt.executeQuery());
			pstmt.close();
			conn.close();
			// Clearing the references after a successful close keeps the finally block from
			// closing them a second time.
			pstmt = null;
			conn = null;
		} catch (SQLException se) {
			// The rethrown FWException carries code FW-2000 and a message with the SQL and its
			// bound values; finally still releases the statement and connection.
			Log.debug(se);
			StringBuffer sb = new StringBuffer();
			sb.append("SQL = ").append(m_sql);
			if (m_parameters != null) {
				sb.append("\nParameter=").append(m_parameters);
			} else {
				sb.append("\nNo Binding Object");
			}
			throw new FWException("FW-2000", sb.toString(), se);
		} finally {
			// Close failures are ignored so they neither hide the original exception nor discard a
			// result already built.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		return rowset;
	}


    /*
     * (non-Javadoc)
     * 
     * @see elletia.fw.sql.query.QueryObject#setStatement(java.lang.String)
     */
    public void setStatement(String sql) {
    	m_sql = sql;
    }
    
    /**
     * Return query statement
     * 
     * @return SQL statement
     */
    public String getStatement() {
    	return m_sql;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see elletia.fw.sql.query.QueryObject#addParameter(int)
     */
    public void addParameter(int i) {
        addParameter(new Integer(i));
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see elletia.fw.sql.query.QueryObject#addParameter(java.lang.Object)
     */
    public void addParameter(Object obj) {
        // The list is created lazily on the first value.
        if (m_parameters == null) {
            m_parameters = new ArrayList();    
        }
        
        // A null value becomes NullObject.NULL, so query takes the setNull branch for it.
        if (obj == null) {
        	m_parameters.add(NullObject.NULL);    
        } else {
        	m_parameters.add(obj);
        }
    }
    
    /**
     * Return binding parameters collection
     * 
     * @return binding parameters collection
     */
    public List getParameters() {
    	// Returns the field itself, which is null before any parameter is added.
    	return m_parameters;
    }
	/*
	 * (non-Javadoc)
	 * 
	 * @see elletia.fw.sql.query.QueryObject#setFetchSize(int)
	 */
	public void setFetchSize(int i) {
		m_fetchSize = i;
	}

	/**
	 * Return fetch size
	 *  
	 * @return Fetch size
	 */
    public int getFetchSize() {
    	return m_fetchSize;
    }

    /**
     * Return query time out
     * 
     * @return query timeout
     */
    public int getQueryTimeout() {
    	return m_queryTimeout;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see elletia.fw.sql.query.QueryObject#setQueryTimeout(int)
	 */
    public void setQueryTimeout(int i) {
    	m_queryTimeout   = i;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see elletia.fw.sql.query.QueryObject#setMaxRows(int)
	 */
    public void setMaxRows(int i) {
    	m_maxRow = i;
    }

	/**
	 * Return Max row number
	 *  
	 * @return Max row number
	 */
    public int getMaxRows() {
    	return m_maxRow;
    }

    
	/*
	 * (non-Javadoc)
	 * 
	 * @see elletia.fw.sql.query.QueryObject#setPoolName(java.lang.String)
	 */
	public void setPoolName(String s) {
    	m_poolName = s;
    }
    
    /**
     * Logs the SQL and its values at trace level 4 before each query runs.
     */
    private void trace() {
    	StringBuffer sb = new StringBuffer();
        sb.append(m_sql);
        if (m_parameters != null) {
            sb.append("\n(SQL)Parameter=").append(m_parameters);
        } else {
            sb.append("\n(SQL)No Binding Object");
        }
        Log.trace(4, "(SQL)" + sb);
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see elletia.fw.sql.query.QueryObject#clear()
	 */
	public void clear() {
		// Unlike recycle, which keeps the emptied list, clear drops it, so the next addParameter
		// builds a new one.
		recycle();
		m_parameters = null;
	}

	/**
	 * Recycle QueryEngine object
	 */
	public void recycle() {
		// Pool name, fetch size, row cap and timeout are left as they are.
		m_sql = null;
		if (m_parameters != null) {
			m_parameters.clear();
		}
	}
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		clear();
		super.finalize();
	}
}
