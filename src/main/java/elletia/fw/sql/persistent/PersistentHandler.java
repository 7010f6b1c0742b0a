package elletia.fw.sql.persistent;

import elletia.fw.base.FWException;
import elletia.fw.sql.RowSet;

/*
 * Executes Persistable instances against a dbpool, either one at a time
 * or collected as a batch.
 */ 

public interface PersistentHandler {

	/**
	 * Executes the statement of the given persistable.
	 * @param p the Perisable instance, note: the instance except a PERSISTABLE_BATCH_DML type need to set 
	 * the parameter befor passing to this method.
	 * @return RowSet the result of the execution
	 * @throws FWException
	 */
	public RowSet execute(Persistable p) throws FWException;
	
	/**
	 * Adds the persistable to the batching process.
	 * @param p the Perisable instance, note: the instance except a PERSISTABLE_BATCH_DML type need to set 
	 * the parameter befor passing to this method.
	 * @throws FWException
	 */
	public void addBatch(Persistable p) throws FWException;
	
	/**
	 * Executes the saved batch statements.
	 * @return RowSet[] the results of the statements.
	 * @throws FWException
	 */
	public RowSet[] executeBatch() throws FWException;
	

    /**
     * Sets the dbpool name to this instance
     * @param poolname
     */
	public void setPoolName(String poolname) ;
	
	/**
	 * Returns the name of the dbpool.
	 * @return String the name of the dbpool.
	 */
	public String getPoolName() ;
	/**
	* Sets if this instance works in batch mode
	*/	
	public void setBatchMode(boolean mode);
	
	/**
	*
	* @return boolean
	*/	
 	public boolean isBatchMode();
 	
	/**
     * Clears this instance.
    */
	public void clear();
	
}
