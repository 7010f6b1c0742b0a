package elletia.fw.sql.persistent;

import java.util.ArrayList;
import java.util.List;

import elletia.fw.base.FWException;
import elletia.fw.util.NullObject;

/**
 * Holds a SQL statement and its parameters; implement the base interface Persistable.
 * 
 * 
 */

public abstract class AbstractPersistable implements Persistable
{
	//마지막에 쿼리에 사용되었을 때 쿼리문
	private String m_sql;
	/**
	 * Both lists are created on the first add, so their getters return null until a parameter has
	 * been added.
	 */
	private List m_inParams;
	private List m_outParams;
	private int m_type;
	private int m_fetchSize;
	private int m_maxRow;
	private int m_queryTimeout;
	
	/**
	 * Defaults: 100 rows fetched at a time, at most 500 rows, and a 300 second query timeout. Some
	 * subclasses refuse fetch size.
	 */
	public AbstractPersistable(int type){
		m_type = type;
		m_fetchSize = 100;
		m_maxRow = 500;
		m_queryTimeout = 300;
	}
	
	public void setStatement(String sql) {
		m_sql = sql;
	}
	
	public String getStatement() {
		return m_sql;
	}
	
	public void addParameter(int param) throws FWException {
		// The int is boxed and goes through addParameter(Object), so subclasses that override that
		// method also decide what happens to ints.
		addParameter(new Integer(param));
	}
	
	/**
	 * Adds an Object type parameter to List objects.
	 * A null parameter is stored as a <code>NullObject</code>.
	 */
	public void addParameter(Object p) throws FWException{
		if(m_inParams == null)
			m_inParams = new ArrayList(5);
		
		if(p == null)
			m_inParams.add(new NullObject());
		else
			m_inParams.add(p);
	}
	
	public List getParameters() {
		return m_inParams;
	}

    /**
     * This method makes sense only if a stored procedure is being called.
     * Otherwise it sohuld not be used.
     * @param o Out parameter to register.
     */	
	public void addOutParameter(Object o) throws FWException{
		if(m_outParams == null)
			m_outParams = new ArrayList(5);
		
		m_outParams.add(o);
	}
	
    /**
     * List of output parameters.
     */	
	public List getOutParameters() {
		return m_outParams;
	}
	
    /**
     * Returns the type of operation represented by this object
     * @return int PERSISTABLE_QUERY=0, PERSISTABLE_DML=1, etc. 
     */
	public int getOperation() {
		return m_type;
	}
	
    /**
     * Sets type of operation represented by this object
     * @param operation of this instance. Valid operations are
     * 	PERSISTABLE_QUERY=0, PERSISTABLE_DML=1, etc. 
     */	
	public void setOperation(int operation) {
		m_type = operation;
	}
	
	public void setFetchSize(int fetchSize) throws FWException {
		m_fetchSize = fetchSize;
	}
	
    /**
     * Returns the number of fetch size for this query
     * @return int number of rows to fetch in this query at a time
     * @throws FWException if a subclass does not support a fetch size
     */	
	public int getFetchSize() throws FWException {
		return m_fetchSize;
	}
	
    /**
     * Returns the query timeout value set for this Persistable instance
     * 
     */	
	public int getQueryTimeout(){
		return m_queryTimeout;
	}
	
    /**
     * Sets the querytimeout value (seconds) for this instance.
     * @param timeout value for the query
     */
	public void setQueryTimeout(int timeout) {
		m_queryTimeout = timeout;
	}
	
    /**
     * Sets the maximum number of rows for this instance.
     * @param rows max rows
     */
	public void setMaxRows(int rows) {
		m_maxRow = rows;
	}
	
    /**
     * Returns the maximum number of rows for this instance.
     * @return int max rows
     */
	public int getMaxRows(){
		return m_maxRow;
	}
	
	/**
	 * Unlike recycle(), this drops the lists themselves, so getParameters() returns null
	 * afterwards.
	 */
	public void clear() {
		recycle();
		m_inParams = null;
		m_outParams = null;
	}
	
	/**
	 * Resets internals of this object. It is ready for reuse after it is called.
	 */
	public void recycle() {
		// The operation code, fetch size, max rows and timeout are kept. Only the statement and
		// the parameter contents are reset, and the emptied lists are reused.
		m_sql = null;
		if (m_inParams != null)
			m_inParams.clear();
		if (m_outParams != null)
			m_outParams.clear();
	}
}
