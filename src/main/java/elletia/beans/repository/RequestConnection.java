/*
 * Dispatches a command code and a target name to the matching insert, update, delete, select or
 * named-query helper. The physical table name and key columns come from Request's table metadata
 * or, when target is null, from _TABLE and PRIMARY_KEY entries, which are removed from the
 * caller's Hashtable. The shorter request overloads pass a null connection and an empty data
 * source name. An insert may first allocate a new key value.
 */
package elletia.beans.repository;

import java.sql.Connection;
import java.util.Hashtable;

import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;

public class RequestConnection implements RequestReference {
    /**
     * Copied once when the class loads, so the vendor seen here is whatever Request held at that
     * moment.
     */
    private static String dbVendor = Request.dbVendor;

    public final  Hashtable getTable(String target){ return Request.getTable(target); }


    public Object request(int command, String target, Hashtable val) {
 	return request(command, target, val, null, "");
    }

    public Object request(int command, String target, Hashtable val, String dsName) {
 	return request(command, target, val, null, dsName);
    }

    public Object request(int command, String target, Hashtable val, Connection conn){
	return request(command, target, val, conn, "");
    }

    /**
     * Returns the new key string for INSERT, a RowSet for SELECT, the query result for QUERY and
     * null otherwise.
     */
    public Object request(int command, String target, Hashtable val, Connection conn, String dsName){
	Object returnVal=null;
	String seq = null;
	String user = null;

 	switch (command) {
			case INSERT :
				String primaryKey = null;
				String table = null;
				String id = "0";
				seq = "0";

				try{
					if(target == null) {
						primaryKey =  (String)val.remove("PRIMARY_KEY");
						table = (String)val.remove("_TABLE");
					} else if(getTable(target) != null) {

						id = (String)getTable(target).get("ID");
						table = (String)getTable(target).get("NAME");

						// A key is generated only when the table has an ID column and the caller
						// left that column null or empty; otherwise seq stays "0" and is returned
						// as is. Non-Oracle vendors take the next value from Request.getNextID.
						if(id != null && ( ( (String)val.get(id) ) == null || ( (String)val.get(id) ).equals(""))) {
							if(!dbVendor.equals("ORACLE")) {
							seq = Request.getNextID(target);
							} else if(dsName != null && !dsName.equals("")) { 
							seq = getSeqDsName(table, id, dsName);
							}  else {
							seq = getSeq(table, id);
							}
							val.put(id, seq);
						}
					}

					Insert.insert(table, val, primaryKey, conn, dsName);

				} catch(Exception e) {
					Log.error(" RequestConnection.request INSERT Exception :"+e);
					e.printStackTrace();
					// A null return tells the caller the insert failed; the exception is logged,
					// not rethrown.
					seq = null;
				}
				return seq;
			case UPDATE :
				primaryKey = null;
				table=null;

 				// With a non-null target, getTable must find it, because its result is used
 				// without a check.
 				if(target == null) 
					table = (String)val.remove("_TABLE");
 				else 
					table = (String)getTable(target).get("NAME");

				// A PRIMARY_KEY entry in val overrides the key column from the table metadata.
				if(val.get("PRIMARY_KEY") != null) 
					primaryKey =  (String)val.remove("PRIMARY_KEY");

				if(primaryKey == null && target != null && getTable(target) != null) 
						primaryKey = (String)getTable(target).get("PRIMARY_KEY");

				Update.update(table, user, val, primaryKey, conn, dsName);
				break;
 			case DELETE :
 				table=null;
				if ( target == null ) 
					table = (String)val.remove("_TABLE");
 				else 
					table = (String)getTable(target).get("NAME");

				Delete.delete(table, val, conn, dsName);
 				break;
 			case SELECT :
				table = null;

				if ( target == null )
					table = (String)val.remove("_TABLE");
 				else 
					table = (String)getTable(target).get("NAME");

				return Select.select(table, val, conn, dsName);

			case QUERY :
				String propertiesFile = "query";
				if (val != null && (String)val.get("_PROPERTIES") != null)
				{
					propertiesFile = (String) val.get("_PROPERTIES");
				}

				String query = "";
				Hashtable replace = null;
				SQLRepository sqlRep = new SQLRepository(); 

				// A _REPLACE Hashtable has each of its keys substituted into the query text before
				// the query runs.
				if (val != null && (Hashtable) val.get("_REPLACE") != null)
				{   
					replace = (Hashtable) val.get("_REPLACE");
					query = sqlRep.getQuery(propertiesFile, target, replace);
				}   
				else
				{   
					query = sqlRep.getQuery( propertiesFile, target);   
				}   

				// A null query, as from an unknown key, leaves the result null and nothing is run.
				if(query != null)
				{
					returnVal = (Object)Query.query(dbVendor, query, val, conn, dsName);
				}

				break;
			default :
			    Log.error("ERROR: Request.java request illegal COMMAND NAME - " +command);
		}

		return returnVal;
	}

	public String getSeq(String table, String pID)
	{
    	return getSeq(table, pID, null);
    }

	public String getSeqDsName(String table, String pID, String dsName)
	{
    	return getSeq(table, pID, null, dsName);
    }

	public String getSeq(String table, String priKey, Connection conn)
	{
		String seq = "0";
		StringBuffer sql = new StringBuffer();

		// Oracle draws the next value from the sequence named after the table; other vendors take
		// one more than the current maximum key, e.g. a highest key of 41 gives "42".
		if(dbVendor.equals("ORACLE") && ! (dbVendor.equals("")) )
		{
			sql.append(" SELECT ");
			sql.append(table);
			sql.append("_SEQ.NEXTVAL seq FROM DUAL ");
		}
		else
		{
			sql.append(" SELECT MAX(");
			sql.append(priKey);
			sql.append(")+1 seq FROM ");
			sql.append(table);
		}

		RowSet rowSet = Query.query(dbVendor, sql.toString(),null, conn);

		// An empty table makes MAX return null, so seq becomes "1"; if no row comes back at all,
		// seq keeps "0".
		if(rowSet != null && rowSet.size() > 0)
			seq = rowSet.getRow(0).getString("seq");

		if(seq == null || seq.equals(""))
			 seq = "1";

		return seq;
	}

	/**
	 * Same as the three-argument form, but runs on the named data source.
	 */
	public String getSeq(String table, String priKey, Connection conn, String dsName)
	{
		String seq = "0";
		StringBuffer sql = new StringBuffer();

		if(dbVendor.equals("ORACLE") && ! (dbVendor.equals("")) )
		{
			sql.append(" SELECT ");
			sql.append(table);
			sql.append("_SEQ.NEXTVAL seq FROM DUAL ");
		}
		else
		{
			sql.append(" SELECT MAX(");
			sql.append(priKey);
			sql.append(")+1 seq FROM ");
			sql.append(table);
		}

		RowSet rowSet = Query.query(dbVendor, sql.toString(), null, conn, dsName);

		if(rowSet != null && rowSet.size() > 0)
			seq = rowSet.getRow(0).getString("seq");

		if(seq == null || seq.equals(""))
			 seq = "1";

		return seq;
	}
}
