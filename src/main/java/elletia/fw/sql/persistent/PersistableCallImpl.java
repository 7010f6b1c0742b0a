package elletia.fw.sql.persistent;

import elletia.fw.base.FWException;

/**
 * IN and OUT parameters carry their own statement index, so the order in which they are added does
 * not fix their position.
 */
public class PersistableCallImpl extends AbstractPersistable implements PersistableCall{
    

	public PersistableCallImpl(){
		super(PersistableCall.PERSISTABLE_CALL);
	}

	public static class OutParamType {
    	public int paramIndex;
    	public int sqlType;
    	public String typeName;
         
    	protected OutParamType(int index, int type, String typeName) {
        	paramIndex = index;
        	sqlType = type;
        	this.typeName = typeName;
    	}
	}

	public static class InParamType {
    	public int paramIndex;
    	public Object obj;
         
    	protected InParamType(int index, Object o) {
        	paramIndex = index;
        	obj = o;
    	}
	}

    /**
     * A method to specify a basic parameter type such as a primitive type.
     * @param paramIndex Parameter index
     * @param sqlType Parameter type
     * @throws FWException
     */
	public void addOutParameter(int paramIndex, int sqlType) throws FWException {
		// A null type name is passed for basic types. Struct and Array types need a name.
		addOutParameter(paramIndex, sqlType, null);
	}

    /**
     * A method to specify a special parameter type such as Struct and Array.
     * @param paramIndex Parameter index
     * @param sqlType Parameter type
     * @param typeName type name for the JDBC driver
     * @throws FWException
     */
	public void addOutParameter(int paramIndex, int sqlType, String typeName) throws FWException {
		super.addOutParameter(new OutParamType(paramIndex, sqlType, typeName));
	}

    /**
     * A method to add a parameter to the statement of this instance.
     * @param paramIndex Parameter index
     * @param obj Actual parameter data
     * @throws FWException
     */
	public void addParameter(int paramIndex, Object obj) throws FWException {
		// The value is wrapped in InParamType and added through the superclass directly, so it
		// bypasses the check in addParameter(Object).
		super.addParameter(new InParamType(paramIndex, obj));
	}

    /**
     * Accepts only an <code>OutParamType</code>; any other parameter is rejected.
     * @param o Parameter data
     * @throws FWException if the parameter is not an <code>OutParamType</code>
     */
	public void addParameter(Object o ) throws FWException  {
		// Only OutParamType objects are accepted, and plain values must go through
		// addParameter(int, Object). The inherited addParameter(int) boxes its value and calls
		// this method, so it always throws here.
		if(o instanceof OutParamType)
			super.addParameter(o);
		else
			throw new FWException("FW-xxxx",
						"Invalid parameter type in CallableStatement");
	}
	public void finalize() throws Throwable{
		super.finalize();
	}
 
}
