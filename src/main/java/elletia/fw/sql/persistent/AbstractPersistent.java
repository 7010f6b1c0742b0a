package elletia.fw.sql.persistent;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import elletia.fw.base.FWException;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

/**
 * The default <code>Persistent</code>implementation.<br/>
 * The data is kept in an internal map whose keys are stored in upper case.
 * <code>save()</code> and <code>load(...)</code> obtain a <code>Persistable</code> from the
 * 	abstract factory methods select(), insert(), update(), delete() and select(Map m),
 * 	which subclasses must implement, and run it through a <code>PersistentHandler</code>.
 * The loaded data is put into this object by the <code>populate(..)</code> methods.
 */
 

public abstract class AbstractPersistent implements Persistent
{
    /**
	 * the operation mode of the persistent methods. 
	 */  
	private int m_operation;
    
	/**
	 * the load state of this object: NOT_LOADED, LOADING or LOADED.
	 */  
	private int m_loadState;
	
	/**
	 * whether this object has been modified.
	 */
	private boolean isModified;
	
	/**
	 * this internal map is used internally and stores all attributes used by the data model and data source classes.
	 *	If <code>set(String key, Object value)</code> method is called on this instance, then it adds the pair to
	 * 	this map only. All subsequent <code>get</code> methods bring data from
	 * 	this map only.
	 */
	private Map m_map;
	
	/**
	 * the handler used to execute the <code>Persistable</code> instances.
	 */
	private volatile PersistentHandler m_handler;
	
	/**
	 * The constructor creates a synchronized <code>HashMap</code>.
	 */
	public AbstractPersistent(){
		// Each single call on the default map is synchronized. A map passed to the other
		// constructor or to setMap is used as given.
		m_map = Collections.synchronizedMap(new HashMap());
	}
			
	/**
	 * This alternative constructor takes a map for internal use.
     * @param m 
     * 		A Map that acts as an underlying data storage for this <code>Persistent</code> instance.
	 */
	public AbstractPersistent(Map m) {
		// The map is used as is. With a null map, set(..) and get(..) throw, while size() and
		// clear() handle it.
		m_map = m;
	}
		
	/**
	 * This method clears the current underlying <code>Map</code> instance of this <code>Persistent</code> 
	 * 	instance and replaces it with the passed map object.
	 * 
	 * @param m
	 */
	public void setMap(Map m) {
		// The old map is emptied before the swap, so any caller still holding it sees it empty.
		// populate(..) goes through here, so every load drops all earlier attributes.
		clear(); 
		m_map = m;
	}
	
	/**
	 * This method returns current underlying map instance.
	 */
	public Map getMap() {
		return m_map;
	}
	
	/**
	 * Sets an attribute into this <code>Persistent</code> object and marks it as modified.
	 * @param key name of the attribute. Note, <code>key</code> ia always converted to uppercase and 
     * 		then entry is added in the underlying map.
	 * @param o value of the attribute
	 */
	public void set(String key, Object o) {
		// A null key is ignored and the modified flag is left unchanged. Keys are upper-cased, so
		// "name" and "NAME" are one entry.
		if(key != null) {
			m_map.put(key.toUpperCase(), o);
			setModified(true);
		}
	}

	/**
	 * Returns an attribute of this <code>Persistant</code> object.
	 * @param key name of the attribute
	 * @return String value of the attribute.
	 */
	public String get(String key) {
		// The value is cast to String, so a stored Date or Integer throws ClassCastException.
		// getObject(..) returns it without the cast.
		return (key != null ? ((String)m_map.get(key.toUpperCase())) : null);
	}

	/**
	 * Returns an attribute of this <code>Persistant</code> object.
	 * @param key name of the attribute
	 * @return int value of the attribute, or Integer.MIN_VALUE if it cannot be parsed.
	 */
	public int getInt(String key) {
		// Integer.MIN_VALUE marks a missing key, a null key, a non-String value or non-numeric
		// text. Callers cannot tell these apart from a stored MIN_VALUE.
		int value = Integer.MIN_VALUE;

		try{
		
			// The inner catch logs parse, cast and null-key failures. The outer catch swallows
			// everything else, so this method never throws.
			try{
				value = Integer.parseInt((String)m_map.get(key.toUpperCase()));
			}
			catch(Exception e){
				System.out.println("[Exception]Content.getInt()..." + e);
			}

		}catch(Throwable t){}
		
		return value;
	}

	/**
	 * Returns an attribute of this <code>Persistant</code> object.
	 * @param key name of the attribute
	 * @return Date value of the attribute.
	 */
	public Date getDate(String key) {
		// The value is cast to Date, so a String such as "2020-01-01" throws ClassCastException.
		return (key != null ? ((Date)m_map.get(key.toUpperCase())) : null);
	}
	/**
	 * Returns the Object attribute of this <code>Persistant</code> object.
	 * @param key name of the attribute
	 * @return Object value of the attribute.
	 */
	public Object getObject(String key) {
		return (key != null ? m_map.get(key.toUpperCase()) : null);
	}
	
	/**
	 * Returns size of internal map
	 * @return
	 */
	public int size() {
		return (m_map != null ? m_map.size() : 0);
	}
	
	/**
	 * It clears the internal data map.
	 */
	public void clear() {
		if(m_map != null) {
			m_map.clear();
		}
	}
		
	/**
	* Defines (or redefines) if this object is to be modified.
	* @param status
	*/	
	public void setModified(boolean status) {
		this.isModified = status;
	}
	
	/**
	 * Returns whether this object has been modified.
	 * @see #setModified(boolean)
	 */
	public boolean getModified() {
		return (this.isModified);
	}
	/**
	 * An abstract method. 
	 * 
	 * A concrete class must override this method from here.
	 * @return String
	 */
	public abstract String getPK();

	/**
	* Defines the operation mode for this object's persistent methods.
	* @param state
	*/	
	public void setOperation(int state) {
		this.m_operation = state;
	}
	/**
	 * Returns the operation mode for this object's persistent methods.
	 * @see #setOperation(int)
	 */
	public int getOperation() {
		return (this.m_operation);
	}

	/**
	* Sets the load state of this object.
	* @param state
	*/	
	private void setLoadState(int state) {
		this.m_loadState = state;
	}
	/**
	 * Returns the load state of this object.
	 * @see #setLoadState(int)
	 */
	private int getLoadState() {
		return (this.m_loadState);
	}
	
	
	/**
	 * Returns an instance of <code>PersistentHandler</code>
	 * @return PersistentHandler an instance of PersistentHandler.
	 * @throws FWException
	 */
	public PersistentHandler getPersistentHandler() throws FWException {
		// Created on first use and then reused for every later save and load of this object.
		if(m_handler == null){
			synchronized(this){
				if(m_handler == null){
					m_handler = new TrxPersistentHandlerImpl();
				}
			}
		}

		return m_handler;
	}
	
	
	/**
	 * Saves this <code>Persistent</code> instance into the data source. 
	 * The method uses the current operation type stored in this instance
	 * 	to choose one of the insert(), delete(), update() and select() methods.
	 * @throws FWException
	 */
	public void save() throws FWException {
		// The operation mode set by setOperation picks the factory method. For LOAD, select()
		// runs, but the returned rows are not kept here.
		PersistentHandler h = getPersistentHandler();
		h.execute(getPersisable(getOperation()));
	}
	
	
	/**
     * Loads a data from the data source into this <code>Persistent</code> instance
	 * 	using the <code>select()</code> method.
	 * Nothing is done unless the object is in the NOT_LOADED state.
	 * @throws FWException
	 */
	public void load() throws FWException {
		
		// A load runs only from NOT_LOADED. Once LOADED, no method here resets the state, so later
		// calls do nothing.
		if(getLoadState() == NOT_LOADED){
			synchronized(this){
				if(getLoadState() != NOT_LOADED){
					return;
				}
	        	// If execute(..) throws, the state goes back to NOT_LOADED so a later load can run.
	        	setLoadState(LOADING);
	        	try{

	        	RowSet rowsets = null;
	        	System.out.println("AbstractPersistent : 1");
	        	
	        	// PERSISTABLE_QUERY is 0, the same value as LOAD, so getPersisable(..) takes the
	        	// select() branch.
	        	Persistable persistable = getPersisable(Persistable.PERSISTABLE_QUERY);
	        	rowsets = getPersistentHandler().execute(persistable);
	        	
	        	System.out.println("AbstractPersistent : 2"+rowsets);
	            //load data into this object
	            if(rowsets.size() > 0){
	            	// The state is set before populate(..), so a failure while populating still
	            	// leaves the object marked LOADED.
	            	setLoadState(LOADED);
		            populate(rowsets);
	            }else
	            	setLoadState(NOT_LOADED);
	        	}finally{
	        		if(getLoadState() == LOADING){
	        			setLoadState(NOT_LOADED);
	        		}
	        	}
	
			}

        }
		
	}
	
	/**
     * Loads a data from the data source into this <code>Persistent</code> instance
	 * 	using the <code>select(..)</code> method.
	 * Nothing is done unless the object is in the NOT_LOADED state.
	 * @param m This parameter can be used to builed where clause of select statement
	 * @throws FWException
	 */
	public void load(Map m) throws FWException {
		
		if(getLoadState() == NOT_LOADED){
			synchronized(this){
				if(getLoadState() != NOT_LOADED){
					return;
				}
	        	setLoadState(LOADING);
	        	try{
	        	
	        	Persistable persistable = null;
	        	RowSet rowsets = null;
	
	        	// The given map is passed to the subclass, which builds the where clause from it.
	        	persistable = select(m);
	
	            //load data into this object
				rowsets = getPersistentHandler().execute(persistable);
				
	            if(rowsets.size() > 0){
	            	setLoadState(LOADED);
		            populate(rowsets);
	            }else
	            	setLoadState(NOT_LOADED);
	        	}finally{
	        		if(getLoadState() == LOADING){
	        			setLoadState(NOT_LOADED);
	        		}
	        	}

			}
        }
		
	}
	
	/**
     * This method is a <code>Persistable Factory</cod> of this class. 
     * @param operation the desired operation: select / insert / update / delete
     * @return Persistable instance
     * @throws FWException
     */	
	public Persistable getPersisable(int operation) throws FWException {
		Persistable p = null;
		
		// Only LOAD, INSERT, UPDATE and DELETE (0 to 3) are accepted. Any other mode, e.g. 4,
		// throws FWException.
		switch(operation) {
			case LOAD :
				p = select();
				break;
			case INSERT :
				p = insert();
				break;
			case UPDATE :
				p = update();
				break;
			case DELETE :
				p = delete();
				break;
			default:
				throw new FWException("Invaild Operation " + operation);
		}
		
		return p;
	}
	
	/**
     * Converts a <code>Row</code> into a <code>Map</code> instance.
     * @param row
     * @return Map consisting of the key-value pairs of data, or null if row is null
     */
	public Map getMap(Row row) {
		Map m = null;
		if(row != null) {
			m = new HashMap();
			// Column names are upper-cased, matching the keys used by get(..) and set(..).
			for(int i = 0; i < row.size(); i++) {
				m.put(row.getColumn(i).getName().toUpperCase(), row.getObject(i));
			}
			return m;
		}
		return m;
	}
	
	/**
     * Populates this object from the first row of a <code>Rowset</code> with default implementation. 
     * In this default implementation the module creates a Map from <code>Row</code> instance and 
     * sets to this persistent object by calling <code>setMap(..)</code> method.
	 * @param rowset {@link elletia.fw.sql.RowSet}
	 * @throws FWException	{@link elletia.fw.base.FWException}
     */
	public void populate(RowSet rowset) throws FWException {
		// Only the first row is used. A null or empty rowset leaves the map untouched.
		if(rowset != null && rowset.size() > 0){
			populate(rowset.getRow(0));
		}
	}

	/**
     * Populates current instance from a <code>Row</code> with default implementation. 
     * In this default implementation the module creates a Map from Row and 
     * sets to this persistent object by calling setMap(..) method.
     * @param aRow
     * @throws FWException
     */
	public void populate(Row aRow) throws FWException {
		// A null row clears the current map and leaves no map at all, after which set(..) and
		// get(..) throw.
		setMap(getMap(aRow));
	}

	
	
	/**
	 * Creates and returns a <code>a query type of Persistable</code> instance. 
	 * This is an abstract method, and, therefore, it has to be implemented by subclasses. 
	 * This abstract method provides all necessary informations 
	 * 		as <code>parameters</code> and <code>statement</code>  
	 * 		to create a <code>Persistable query</code> instance.
	 * 		This <code>Persistable</code> instance will query the database ultimately.<br/><br/>
	 * Note: The parameters and statement must be set by subclass's implementation.<br/>
	 * Tip: It is safe to use a <code>PreparedStatement</code>.
	 * @return persistable
	 */
	public abstract Persistable select() throws FWException;

	/**
	* Creates a <i>where clause</i> based on the map passed as parameter, and 
	* then creates and returns a <code>a query type of Persistable</code> instance
	* based on the given map.
	* This method is an abstract method, and, therefore, has to be implemented by subclasses. 
	* This method provides all the necessary information in the given map in
	* order to create a select Persistable.
	* Note:The parameters and statement must be set by subclass's implementation.
	* Tip: It is safe to use a PreparedStatement.
	* @param whereClause to set the <code>primary key</code> columns of the table
	* @return persistable
	*/
	public abstract Persistable select(Map whereClause) throws FWException;

	/**
	 * Creates and returns a <code>a DML type -insert- of Persistable</code> instance. 
	 * This is an abstract method, and, therefore, it has to be implemented by subclasses. 
	 * This abstract method provides all necessary informations 
	 * 		as <code>parameters</code> and <code>statement</code>  
	 * 		to create an <code>insert Persistable instance</code> instance. 
	 * 		This <code>Persistable</code> instance will insert the necessary
	 * 		and <code>persistent object's</code> information into the database .<br/><br/>
	 * Note: The parameters and statement must be set by subclass's implementation.<br/>
	 * Tip: It is safe to use a <code>PreparedStatement</code>.
	 * @return persistable
	 */
	public abstract Persistable insert() throws FWException;

	/**
	 * Creates and returns a <code>a DML type -update- of Persistable</code> instance. 
	 * This is an abstract method, and, therefore, it has to be implemented by subclasses. 
	 * This abstract method provides all necessary informations 
	 * 		as <code>parameters</code> and <code>statement</code>  
	 * 		to create an <code>update Persistable instance</code>. 
	 * 		This <code>Persistable</code> instance will update
	 * 		the information of a <code>persistent object</code> 
	 * 		into the database .<br/><br/>
	 * Note: The parameters and statement must be set by subclass's implementation.
	 * Tip: It is safe to use a <code>PreparedStatement</code>.
	 * @return persistable
	 */
	public abstract Persistable update() throws FWException;

	/**
	 * Creates and returns a <code>a DML type -delete- of Persistable</code> instance. 
	 * This is an abstract method, and, therefore, it has to be implemented by subclasses. 
	 * This abstract method provides all necessary informations 
	 * 		as <code>parameters</code> and <code>statement</code>  
	 * 		to create a <code>delete Persistable</code> instance.
	 * 		This <code>Persistable</code> instance will delete a 
	 * 		<code>persisten object's</code> information  from the database.
	 * Note: The parameters and statement must be set by subclass's implementation.
	 * Tip: It is safe to use a <code>PreparedStatement</code>.
	 * @return persistable
	 */
	public abstract Persistable delete() throws FWException;

}
