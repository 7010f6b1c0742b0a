/*
 * Plain holder for a search's SQL, bind values, pool name and SearchControl, with a validity flag
 * that starts true. Null bind values are stored as they are; SearchMgr later hands them to the
 * query's addParameter, which turns null into NullObject.NULL.
 */
package elletia.fw.sql.query;

import java.util.ArrayList;
import java.util.List;

public class SearchImpl implements Search {

    private boolean m_valid;

    private List m_params;

    private String m_sql;

    private String m_poolName;

	private SearchControl m_searchControl;
	
    public SearchImpl() {        
        m_valid = true;
    }
	
	public SearchImpl(SearchControl searchcontrol) {
		m_valid = true;
		setSearchControl(searchcontrol);
	}
    
    public void setPoolName(String name) {
        m_poolName = name;
    }

    public String getPoolName() {
        return m_poolName; 
    }
    
    public void setStatement(String sql) {
        m_sql = sql;
    }
    
    public String getStatement() {
        return m_sql;
    }
	
    /**
     * Before the first parameter, this returns a fresh empty list that is not kept, so adding to
     * it does not change the search.
     */
    public List getParameters() {
        if (m_params == null) {
            return new ArrayList(0);
        }
        return m_params;
    }

    public void addParameter(int i) {
        addParameter(new Integer(i));
    }

    public void addParameter(Object obj) {
        if (m_params == null) {
        	m_params = new ArrayList();
        }
		m_params.add(obj);
    }
    
    public SearchControl getSearchControl() {
		return m_searchControl;
	}
    
	public void setSearchControl(SearchControl searchcontrol) {
		m_searchControl = searchcontrol;
	}
		
    public boolean isValid() {
    	return m_valid;
    }

    public void setValid(boolean flag) {
    	m_valid = flag;
    }
    
    
    /**
     * Drops the list as well, so the next addParameter creates a new one.
     */
    public void clear() {
    	recycle();
    	m_params = null;
    }

    /**
     * Sets the search back to valid and empties the list, but keeps the pool name and
     * SearchControl.
     */
    public void recycle() {
    	m_valid = true;
    	m_sql = null;
    	if (m_params != null) {
    		m_params.clear();
    	}
    }
}
