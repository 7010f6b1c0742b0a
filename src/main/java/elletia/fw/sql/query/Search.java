/*
 * Describes a query request: SQL, ordered bind values, pool name, row limits via a SearchControl,
 * and a validity flag that SearchMgr checks before running it.
 */
package elletia.fw.sql.query;

import java.util.List;

public interface Search {
    void setSearchControl(SearchControl searchcontrol);
    SearchControl getSearchControl();
    void setStatement(String sql);
    String getStatement();
	void addParameter(int i);
    void addParameter(Object obj);
	List getParameters();
    
    boolean isValid();    
    void setPoolName(String s);
    String getPoolName();
    void recycle();
	void clear();
    
}
