/*
 * Contract for a reusable query runner: set the statement, pool and limits, add bind values in
 * order, then execute to get a RowSet.
 */
package elletia.fw.sql.query;

import elletia.fw.base.FWException;
import elletia.fw.sql.RowSet;

public interface QueryObject {
    public static final int QUERY = 0;
    public static final int CALL  = 1;
    
	public RowSet execute() throws FWException;
	public void setStatement(String sql);
	public void addParameter(int i);
	public void addParameter(Object obj);
	public void setFetchSize(int i);
    public void setQueryTimeout(int i);
    public void setMaxRows(int i);
    public void setPoolName(String s);
	public void clear();
}
