package elletia.fw.sql.persistent;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import elletia.fw.base.FWException;

/**
 *  <code>Persistent</code> is a main interface to perform data transation operations:
 *  	 select, update, insert and delete.
 *  <p>
 *  The data is kept in an underlying <code>java.util.Map</code> and exposed by accessor methods.
 *  The operation set by <code>setOperation(..)</code> defines which data manipulation
 *  	operation is performed when the object is saved.
 */	
public interface Persistent extends Serializable {
	/**
	 * Represents a <code>load</code> operation.
	 */
	public static final int LOAD = 0;
	/**
	 * Represents an <code>insert</code> operation.
	 */
	public static final int INSERT = 1;
	/**
	 * Represents an <code>update</code> operation.
	 */
	public static final int UPDATE = 2;
	/**
	 * Represents a <code>delete</code> operation.
	 */
	public static final int DELETE = 3;
	
	
	/**
	 * Load states kept by an object, separate from the operation modes above. AbstractPersistent
	 * sets only NOT_LOADED, LOADING and LOADED, and it loads only from NOT_LOADED. DELETED has the
	 * value 3, like DELETE, but it is a state, not a mode, so the two must not be mixed.
	 */
	public static final int NOT_LOADED = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;
	public static final int DELETED = 3;
	public static final int PARTIALLY_LOADED = 4;
	
	/**
	* Defines the operation mode for this object's persistent methods.
	* @param state
	*/	
	public void setOperation(int state);
	/**
	 * Returns the operation mode for this object's persistent methods.
	 * @see #setOperation(int)
	 */
	public int getOperation();
	
	
	/**
	* Defines (or redefines) if this object is to be modified.
	* @param status
	*/	
	public void setModified(boolean status);
	/**
	 * Returns whether this object has been modified.
	 * @see #setModified(boolean)
	 */
	public boolean getModified();


	/**
	* Saves this instance's data into the underlying data source
	* @throws FWException
	*/		
	public void save() throws FWException;

	/**
	* Loads and fetches all possible default data from the underlying data source
	* @throws FWException
	*/		
	public void load() throws FWException;
	
	/**
	* Loads the data from the underlying data source based on the whereClause set
	* @param m sets the <i>where clause</i> 
	* @throws FWException
	*/		
	public void load(Map m) throws FWException;

	/**
	* Returns the name of the primary key attribute of this object
	*/		
	public String getPK();

	/**
	 * The method sets given map as the internal map.
     * <p>1. The map is not copied, it assigns the reference
     * <p>2. The method clears the current internal map first.
     * @param m
     */	
	public void setMap(Map m);
	/**
	 * Returns current underlying map instance.
     * @return map
     */	
	public Map getMap();
	/**
	* Sets an attribute into this <code>Persistent</code> object.
	* @param key name of the attribute.
	* @param value attribute's value.
	*/
	public void set(String key, Object value);
	
	/**
	 * Returns an attribute of this <code>Persistent</code> object.
	 * @param key name of the attribute
	 * @return String value of the attribute
	 */
 	public String get(String key);
	
	/**
	 * Returns an attribute of this <code>Persistent</code> object.
	 * @param key name of the attribute
	 * @return int value of the attribute
	 */
	public int getInt(String key);
	
	/**
	 * Returns an attribute of this <code>Persistent</code> object.
	 * @param key name of the attribute
	 * @return Date value of the attribute
	 */
	public Date getDate(String key);

	/**
	 * Returns the Object attribute of this <code>Persistent</code> object.
	 * @param key name of the attribute
	 * @return Object value of the attribute
	 */
	public Object getObject(String key);

	/**
	 * Returns size of the internal map
	 * @return int size of data map
	 */
	public int size();

	
	/**
	 * Clears underlying <code>java.util.Map</code> object
	 */
 	public void clear();
}
