/*
 * Builds and runs parameterised SELECT statements from a table name and a Hashtable of column
 * conditions. The public select reads control entries from the Hashtable and removes them, so they
 * are not treated as conditions, then routes to a plain, count-only or ordered query. Each
 * remaining entry becomes one WHERE term with a ? placeholder, and its value is added to params in
 * the same order. The query runs on the given connection when one is supplied, otherwise on the
 * named data source.
 */
package elletia.beans.repository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.fw.sql.RowSet;

public class Select implements RequestReference
{
  public static final RowSet select(String table, Hashtable val)
  {
    return select(table, val, null, "");
  }

  public static final RowSet select(String table, Hashtable val, String dsName)
  {
    return select(table, val, null, dsName);
  }
  public static final RowSet select(String table, Hashtable val, Connection conn)
  {
    return select(table, val, conn, "");
  }

  public static final RowSet select(String table, Hashtable val, Connection conn, String dsName)
  {
    StringBuffer query;
    ArrayList params = new ArrayList();

    // Any non-null TABLE_COUNT value selects the count query; the value itself is not used. This
    // check runs before the sorting entries are read.
    String count = (String) val.remove("TABLE_COUNT");
    if ( count != null  )
    {
       return selectTableCount(table, val, conn, dsName);
    }

  
    // Both sorting entries are removed even when no SORTING_COLUMN is given.
    String sortingColumn = (String) val.remove("SORTING_COLUMN");
    String sortingType   = (String) val.remove("SORTING_TYPE");
    if ( sortingColumn != null  )
    {
       return selectSorted(table, val, sortingColumn, sortingType, conn, dsName);
    }

    // _COLUMNS is a raw column list placed after SELECT; without it all columns are returned.
    String columns = (String) val.remove("_COLUMNS");

    if (columns == null) 
		columns = "*";

	query = new StringBuffer();
	
 	query.append("SELECT ");
 	query.append(columns);
 	query.append(" FROM ");
	query.append(table);
	query.append(createExpression(val, params,table));


	if(conn != null) {
		return Query.query(query.toString(), params,conn,dsName);
	}else {
		return Query.query(query.toString(), params,dsName);
	}
  }

  private static RowSet selectTableCount(String table, Hashtable val)
  {
    return selectTableCount(table, val, "");  
  }

  private static RowSet selectTableCount(String table, Hashtable val, String dsName)
  {
    return selectTableCount(table, val, null, dsName);
  }

  private static RowSet selectTableCount(String table, Hashtable val, Connection conn, String dsName)
  {
    StringBuffer query;
    ArrayList params = new ArrayList();

        query = new StringBuffer();

        // The count comes back in a single row under the column CNT.
        query.append("SELECT count(*) CNT");
        query.append(" FROM ");
        query.append(table);
        query.append(createExpression(val, params,table));


        if(conn != null) {
                return Query.query(query.toString(), params, conn, dsName);
        }
        return Query.query(query.toString(), params, dsName);
  }

  private static RowSet selectSorted(String table, Hashtable val, String sortingColumn, String sortingType)
  {
    return selectSorted(table, val, sortingColumn, sortingType, "");
  }

  private static RowSet selectSorted(String table, Hashtable val, String sortingColumn, String sortingType, String dsName)
  {
    return selectSorted(table, val, sortingColumn, sortingType, null, dsName);
  }

  private static RowSet selectSorted(String table, Hashtable val, String sortingColumn, String sortingType, Connection conn, String dsName)
  {
    StringBuffer query;
    ArrayList params = new ArrayList();
        String columns = (String) val.remove("_COLUMNS");

        if (columns == null) 
	    columns = "*";

        query = new StringBuffer();
        query.append("SELECT ");
        query.append(columns);
        query.append(" FROM ");
        query.append(table);
        query.append(createExpression(val, params,table));

        // Column and direction are appended as text, not bound as parameters, so they must be a
        // column name and a direction keyword.
        query.append(" ORDER BY "+sortingColumn+" "+sortingType);

        if(conn != null) {
                return Query.query(query.toString(), params, conn, dsName);
        }
        return Query.query(query.toString(), params, dsName);
  }

  /**
   * Joins every entry as key=? with AND after a leading WHERE; an empty Hashtable yields an empty
   * string and so no WHERE clause.
   */
  private static String createExpression(Hashtable val, ArrayList params)
  {
	StringBuffer expression;
	String  key; 
	Object  value;
	Enumeration e;
	boolean hasFirst = false;
    expression = new StringBuffer();
    for (e = val.keys(); e.hasMoreElements() ;)
	{
	    key = (String) e.nextElement();
	    value = val.get(key);
	    if (hasFirst) expression.append(" AND ");
	    else expression.append(" WHERE ");
	    expression.append(key);
	    expression.append("=?");
	    params.add(value);
	    hasFirst = true;
	}
	return expression.toString();
  }
  		
  private static String createExpression(Hashtable val, ArrayList params, String table)
  {
	StringBuffer expression;
	String  key; 
	Object  value;
	Enumeration e;
	boolean hasFirst = false;
	// The vendor is fetched from the system settings on every call.
	String DB_VENDOR = (String)Request.request(Request.SYSTEM, "METADATA_DB_VENDOR", null);
	String COLUMN_TYPE="";


    expression = new StringBuffer();
	for (e = val.keys(); e.hasMoreElements() ;) {
	    key = (String) e.nextElement();
	    value = val.get(key);

		if (hasFirst) expression.append(" AND ");
	    else expression.append(" WHERE ");
		
		// For Sybase the column type is looked up as TABLE.COLUMN in COLUMN_TYPE_LIST, defaulting
		// to VARCHAR, and INT or NUMERIC values are parsed to Integer or Long, so a non-numeric
		// string throws NumberFormatException. LIKE terms keep the value as given.
		if(DB_VENDOR.equals("SYBASE")){
			boolean like = key.startsWith("LIKE_");
			if(like) key = key.replace("LIKE_", "");
			COLUMN_TYPE = Request.COLUMN_TYPE_LIST.getProperty(table+"."+key);
			if(COLUMN_TYPE == null || COLUMN_TYPE.equals(""))  
				COLUMN_TYPE = "VARCHAR";
			
			expression.append(key);
			expression.append(like ? " LIKE ? " : "=?");

			if(like) params.add(value);
			else if(COLUMN_TYPE.equals("INT")) params.add(new Integer(Integer.parseInt((String)value)));
			else if(COLUMN_TYPE.equals("NUMERIC")) params.add(new Long(Long.parseLong((String)value)));
			else 	params.add(value);

		}else{
			// A LIKE_ prefix turns the term into a pattern match, e.g. LIKE_TITLE with %a% gives
			// TITLE LIKE ? bound to %a%.
			if(key.startsWith("LIKE_")){
				expression.append(key.replace("LIKE_", ""));
				expression.append(" LIKE ? ");
			}else{
				expression.append(key);
				expression.append("=?");
			}
			params.add(value);
		}
	    hasFirst = true;
	}
	return expression.toString();
 }
 
}
