package elletia.fw.sql.persistent;

import java.util.List;

import elletia.fw.base.FWException;

/*
 * A Persistable holds a statement, its IN parameters (added in the order in which
 * they appear in the statement) and, for calls, its OUT parameters.
 * The operation type tells whether it is a query, DML, call, DDL or batch DML.
 */
 
public interface Persistable {
	/**
	 * Represents a query operation.
	 */
	public static final int PERSISTABLE_QUERY = 0;	
	/**
	 * Represents a DML operation.
	 */
	public static final int PERSISTABLE_DML = 1;
	/**
	 * Represents a call operation.
	 */
	public static final int PERSISTABLE_CALL = 2;
	
	/**
	 * Represents a DDL operation. These codes share values with the operation modes in Persistent
	 * but mean other things: PERSISTABLE_QUERY and LOAD are both 0, and PERSISTABLE_DML and INSERT
	 * are both 1. AbstractPersistent.load() passes PERSISTABLE_QUERY where an operation mode is
	 * expected, and this reaches select() only because both values are 0. Each concrete class sets
	 * its code in its constructor. setOperation(..) can change the code later, but the class and
	 * the methods it refuses stay the same.
	 */
	public static final int PERSISTABLE_DDL = 3;
    /**
	 * Represents a batch DML operation.
	 */
	public static final int PERSISTABLE_BATCH_DML = 4;
	
	/** 
	 * Returns statement of this Persistable
	 * @return statement
	 */
	public String getStatement();
	/** 
	 * Sets statement of this Persistable
	 * @param sql
	 */
	public void setStatement(String sql);
	
	/**
	 * Returns input parameters of this instance, if there is no parameter
	 * then it returns null.
	 * @return List consists of in parameters.
	 */
	public List getParameters();
	/**
	 * Adds an int parameter of a statement of this instance.
	 * @param param a parameter to be added
	 * @throws FWException
	 */
	public void addParameter(int param) throws FWException;
	/**
	 * Adds an Object type parameter of a statement of this instance.
	 * @param param a parameter to be added
	 * @throws FWException
	 */
	public void addParameter(Object param) throws FWException;
	
	/**
	 * Returns output parameters of this instance, if there is no parameter
	 * then it returns null.
	 * @return List consists of out parameters.
	 */
	public List getOutParameters();
	/**
	 * Adds an Output parameter to a statement of this instance.
	 * @param param a parameter to be added
	 * @throws FWException
	 */
	public void addOutParameter(Object param) throws FWException;
	
	/**
	 * Sets a desired operation of this instance
	 * @param operation desired operation
	 */
	public void setOperation(int operation) ;
	/**
	 * Returns a desired operation of this Persistable instance.
	 * <code>Persistable</code> instances can perform: operations like
	 * query, DML, call and DDL operations.
	 * @return int desired operation.
	 * @see <code>Persistable.PERSISTABLE_DML</code>
	 * @see <code>Persistable.PERSISTABLE_DDL</code>
	 * @see <code>Persistable.PERSISTABLE_QUERY</code>
	 * @see <code>Persistable.PERSISTABLE_CALL</code>
	 * @see <code>Persistable.PERSISTABLE_BATCH_DML</code>
	 */
	public int getOperation();
	
	
	/** 
	 * Sets the fetch size for this instance if it is a PERSISTABLE_QUERY type.
	 * @param fetchSize the number of rows to be fetched at a time
	 * @throws FWException
	 */
	public void setFetchSize(int fetchSize) throws FWException ;
	/** 
	 * Returns the fetch size if this instance is a Select type.
	 * @return int the number of rows fetched at a time for this query.
	 * @throws FWException
	 */
	public int getFetchSize() throws FWException;
	
	/** 
	 * Sets the max num of rows if this instance is a Select type.
	 * @param maxrows the maximum number of rows for this query.
	 */
	public void setMaxRows(int maxrows) ;
	/* Returns the max num of rows if this if this instance is a Select type.
	 * @return int the maximum number of rows defined for this query.
	 */
	public int getMaxRows() ;
	
	/** 
	 * Sets the timeout value for a select, insert, update or delete query.
	 * @param queryTimeout time out value
	 */
	public void setQueryTimeout(int queryTimeout);
	/**Gets the timeout for the operation represented by this instance.
	 * @return int query timeout value
	 */
	public int getQueryTimeout();

	
	/** 
	 * Clears all reference variables of this instance.
	 */
	public void clear();
}
