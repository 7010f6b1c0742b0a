/*
 * Holds a batch DML statement whose parameters are kept as one list per batch entry in m_list. The
 * single-argument addParameter and getParameters work on entry 0, so plain use fills a single
 * entry. Setting or reading the fetch size, and adding out parameters, throw FWException.
 */
package elletia.fw.sql.persistent;

import java.util.ArrayList;
import java.util.List;

import elletia.fw.base.FWException;
import elletia.fw.util.NullObject;

public class PersistableBatchDML extends AbstractPersistable {
	List m_list;
	int m_batchSize;
	public PersistableBatchDML(){
		super(PERSISTABLE_BATCH_DML);
		setBatchSize(1);
		m_list = new ArrayList(1);
	}
	public void setBatchSize(int batchSize) {
		m_batchSize = batchSize;
	}
	public int getBatchSize() {
		return m_batchSize;
	}
	public void addOutParameter(Object param) throws FWException{
		throw new FWException("FW-1002", "PersistableBatchDML:you should not set Output Paramter");
	}
	public List getOutParameters(Object param) throws FWException{
		throw new FWException("FW-1003", "PersistableBatchDML:you should not get Output Paramter");
	}
	public void setFetchSize(int fetchSize) throws FWException {
		throw new FWException("FW-1012", "PersistableBatchDML:you should not set fetch Size");
	}
	public int getFetchSize() throws FWException{
		throw new FWException("FW-1013", "PersistableBatchDML:you should not get fetch Size");
	}
	
	public List getParameterList() {
		return m_list;
	}

	public void addParameter(Object param) throws FWException{
		addParameter(0, param);
	}
	public List getParameters() {
		return getParameters(0);
	}

	// adds a parameter to the parameter list of the batch entry at the given index
	public void addParameter(int index, Object param) throws FWException{
		List list = null;
		
		// Reuses the entry's list if it exists; otherwise a new list is inserted at index, so
		// entries must be added in order: with 2 entries, index 2 appends a third, while index 3
		// makes ArrayList.add throw IndexOutOfBoundsException.
		if(m_list.size() > index)
			list = (List)m_list.get(index);
		
		if(list == null){
			list = new ArrayList(5);
			m_list.add(index, list);
		}
		
		if(param == null)
			list.add(new NullObject());
		else
			list.add(param);
		
	}
	
	public List getParameters(int index) {
		List ret = null;
		// Returns null for an index that has no entry yet.
		if(m_list.size() > index)
			ret = (List)m_list.get(index);
		
		return ret;
	}	
}
