/*
 * Serializable description of a search request that carries its SQL, bind values, pool name, fetch
 * size, row cap, query timeout and a table of CLOB columns itself, with no separate control
 * object.
 */
package elletia.fw.sql.search;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

public interface Search extends Serializable {
    void setStatement(String sql);
    String getStatement();
	void addParameter(int i);
    void addParameter(Object obj);
    
    List getParameters();
    
    void setPoolName(String s);
    String getPoolName();

	void setFetchSize(int i);
	int getFetchSize();
	
    void setMaxrow(int i);
    int getMaxrow();
    
    void setQueryTimeout(int i);
    int getQueryTimeout();
    
    void setClobColumns(Hashtable columns);
    Hashtable getClobColumns();
    
	void clear();
    
}
