package elletia.fw.sql.persistent;

import java.util.Vector;

import elletia.fw.base.FWException;

/**
 * Refuses fetch size and out parameters by throwing FWException. Max rows and query timeout remain
 * settable.
 */
public class PersistableDML extends AbstractPersistable {

	public PersistableDML(){
		super(PERSISTABLE_DML);
	}
	
	/*
	 * can be called for only query type
	 */
	public void addOutParameter(Object param) throws FWException{
		throw new FWException("FW-1002", "PersistableDML:you should not set Output Paramter");
	}

	/*
	 * can be called for only query type
	 */
	public Vector getOutParameters(Object param) throws FWException{
		throw new FWException("FW-1003", "PersistableDML:you should not get Output Paramter");
	}
	
	/*
	 * can be called for only query type
	 */
	public void setFetchSize(int fetchSize) throws FWException {
		throw new FWException("FW-1012", "PersistableDML:you should not set fetch Size");
	}
	
	/*
	 * can be called for only query type
	 */
	public int getFetchSize() throws FWException{
		throw new FWException("FW-1013", "PersistableDML:you should not get fetch Size");
	}
}
