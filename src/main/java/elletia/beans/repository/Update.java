/*
 * Builds and runs a parameterised UPDATE for one table from a Hashtable of column values. Ordinary
 * columns become col=? in the SET list. CLOB columns named in _CLOB_COLUMNS are set to
 * empty_clob(), and their values are collected in clobValues together with the table and key,
 * which is passed to Query.query with the statement. The WHERE clause comes from the
 * comma-separated key column list, and params holds the SET values followed by the key values in
 * placeholder order.
 */
package elletia.beans.repository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Update implements RequestReference
{


    public final static Object update(String table, String user, Hashtable data, String pKey)
    {
      return update(table, user, data, pKey, null, "");
    }

    public final static Object update(String table, String user, Hashtable data, String pKey, String dsName)
    {
      return update(table, user, data, pKey, null, dsName);
    }

    public final static Object update(String table, String user, Hashtable data, String pKey, Connection conn)
    {
      return update(table, user, data, pKey, conn, "");
    }


	public final static Object update(String table, String user, Hashtable data, String pKey, Connection conn, String dsName)
	{
 		StringBuffer update;
		StringTokenizer token;
		boolean hasFirst = false;
		Enumeration e;
		ArrayList params;
 		String tmpKey;
		String tmpValue;
		// Removing _CLOB_COLUMNS keeps the list itself out of the SET clause.
		ArrayList clobColumns = (ArrayList) data.remove(_CLOB_COLUMNS);
        Hashtable clobValues = new Hashtable();
		Hashtable pkHastable = null;

	   	update = new StringBuffer("UPDATE ");
    		update.append(table);
		update.append(" SET ");
		
		params = new ArrayList();

        // clobValues identifies the row only when data holds a value under the whole pKey string.
        if(pKey!=null&&data.get(pKey)!=null)
        {
        	clobValues.put(_PK, pKey);
	        clobValues.put("_TABLE", table); 
			clobValues.put(pKey, data.get(pKey)); 
        }

		String DB_VENDOR = (String)Request.request(Request.SYSTEM, "METADATA_DB_VENDOR", null);
		String COLUMN_TYPE="";

	    for (e = data.keys(); e.hasMoreElements() ;) {
  			tmpKey = (String) e.nextElement();
 			// The key column and the _PK entry are left out of SET; _PK, when present, is a
 			// Hashtable of key values for the WHERE clause.
 			if(tmpKey.equals(pKey) || tmpKey.equals("_PK"))   continue;
			tmpValue = (String) data.get(tmpKey);
			if (hasFirst) update.append(",");
			
			if(clobColumns != null && clobColumns.contains(tmpKey))
			{
	            update.append(tmpKey);
	            update.append("=empty_clob()");
                    clobValues.put(tmpKey, tmpValue);
			}

			else
			{
				if(DB_VENDOR.equals("SYBASE")){
					COLUMN_TYPE = Request.COLUMN_TYPE_LIST.getProperty(table+"."+tmpKey);
					if(COLUMN_TYPE == null || COLUMN_TYPE.equals(""))  
						COLUMN_TYPE = "VARCHAR";
	   				update.append(tmpKey);
            				update.append("=?");

					if(COLUMN_TYPE.equals("INT")) params.add(new Integer(Integer.parseInt(tmpValue)));
					else if(COLUMN_TYPE.equals("NUMERIC")) params.add(new Long(Long.parseLong(tmpValue)));
					else 	params.add(tmpValue);

				} else{
	   				update.append(tmpKey);
            			update.append("=?");
				params.add(tmpValue);
				}
			}
        	hasFirst = true;
   		}

                // Key values come from the _PK Hashtable when given, otherwise from data, looked
                // up by the trimmed column name.
                pkHastable = (Hashtable) data.get("_PK"); 


		// Without pKey no WHERE clause is added, so the statement applies to every row of the
		// table.
		if(pKey != null){
		  	token = new StringTokenizer(pKey, ",");
			
			update.append(" WHERE ");
  			hasFirst = false;
   			
		    while(token.hasMoreTokens()) {
				tmpKey = token.nextToken();
				
				if(pkHastable==null)
					tmpValue = (String) data.get(tmpKey.trim());
				else
					tmpValue = (String) pkHastable.get(tmpKey.trim());


          			if(hasFirst) update.append(" AND ");
				
				// Sybase key values get the same INT and NUMERIC conversion as the SET values.
				if(DB_VENDOR.equals("SYBASE")){
					COLUMN_TYPE = Request.COLUMN_TYPE_LIST.getProperty(table+"."+tmpKey);
					if(COLUMN_TYPE == null || COLUMN_TYPE.equals(""))  
						COLUMN_TYPE = "VARCHAR";
	   				update.append(tmpKey);
            				update.append("=?");

					if(COLUMN_TYPE.equals("INT")) params.add(new Integer(Integer.parseInt(tmpValue)));
					else if(COLUMN_TYPE.equals("NUMERIC")) params.add(new Long(Long.parseLong(tmpValue)));
					else 	params.add(tmpValue);

				} else{
	   				update.append(tmpKey);
            			update.append("=?");
		  			
					params.add(tmpValue);
				}
          			hasFirst = true;
		    }
		} 


	   	if(conn != null) {
	             	Query.query(update.toString(),params, clobValues, conn,dsName);
		} else {
		     	Query.query(update.toString(),params, clobValues,dsName);
		}
		// Always returns null, whatever Query.query reports.
		return null;
	}
}
