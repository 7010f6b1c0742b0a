package elletia.fw.sql.persistent;

import elletia.fw.base.FWException;

/**
 * To initialize a PersistableCall instance:</br>
 *	
 	<li/>  setOperation(PERSISTABLE_CALL) method to set the operation
 *  <li/>set the call statement by calling setStatement(String statement) method.
 *  <li/>set the in/inout and out parameters by addParameter(int index..), addOutParameter(int index..) methods. 
 * 
 */
 
public interface PersistableCall extends Persistable{
    /**
	 * Defines a parameter type
	 * 
	 */
	public void addOutParameter(int index, int type) throws FWException;
	
	/**
	 * Defines a parameter type
	 * 
	 */
	public void addOutParameter(int index, int type, String typeName) throws FWException;
	
	/**
	 *  Adds a parameter jto the statement of this instance.
	 */
	public void addParameter(int index, Object param) throws FWException;
}
