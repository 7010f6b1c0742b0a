/*
 * Runs a Search by copying its SQL, pool name, bind values and row limits onto a QueryObject from
 * ObjectFactory, then executing it. A search marked invalid is only logged, and the method returns
 * null for it. The QueryObject's query timeout is not touched, so whatever value it holds applies.
 */
package elletia.fw.sql.query;

import java.util.List;

import elletia.fw.base.FWException;
import elletia.fw.base.Validation;
import elletia.fw.factory.ObjectFactory;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;

public class SearchMgr {
	public static RowSet search(Search search) throws FWException {
        RowSet rowset = null;
        QueryObject query; 
        SearchControl searchcontrol;
        String sql = null;
        List params = null;
        boolean valid = search.isValid();

        if (valid) {
        	query = (QueryObject) ObjectFactory.getInstance("QueryObject", true);
            sql = search.getStatement();
            Validation.validate(sql);
            
            // The pool name is copied only when set; otherwise the query keeps the pool it already
            // has.
            if (search.getPoolName() != null) {
            	query.setPoolName(search.getPoolName());
            }
            
        	query.setStatement(sql);
        	params = search.getParameters();
        	// Values are copied in order, so position i in the search binds to the same position
        	// in the query.
        	for (int i = 0; params != null && i < params.size(); i++) {
        		query.addParameter(params.get(i));
        	}
        	
        	searchcontrol = search.getSearchControl();
        	// Without a SearchControl, the query's own row cap and fetch size stay in force.
        	if (searchcontrol != null) {
        	    query.setMaxRows(searchcontrol.getMaxRows());
        	    query.setFetchSize(searchcontrol.getFetchSize());
        	    searchcontrol = null;
            }
        	rowset = query.execute();
        } else {
            Log.trace(16, "SearchManager.search(Search) Search Object is invalid state");
        }
        return rowset;
    }
}
