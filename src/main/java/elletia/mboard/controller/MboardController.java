package elletia.mboard.controller;

import java.util.Hashtable;

import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.RowSet;

/**
 * Base controller for board data. Adds to the main application's controller the forms that name a
 * data source (the subclasses pass BOARD_DATA_SOURCE), sent through RequestConnection. When
 * tableName is null, the table comes from params "_TABLE" (and optionally "PRIMARY_KEY").
 */
public class MboardController extends elletia.web.controller.ElletiaController
{
	/**
	   Select records from table on the given data source
	 */
	public RowSet select(Hashtable params, String dsName)
	{
		return (RowSet)new RequestConnection().request(SELECT, tableName, params, dsName);
	}

	/**
	   Insert a record into table on the given data source; returns the new id
	 */
	public String insert(Hashtable params, String dsName)
	{
		return (String)new RequestConnection().request(INSERT, tableName, params, dsName);
	}

	/**
	   Update a record in table on the given data source
	 */
	public void update(Hashtable params, String dsName)
	{
		new RequestConnection().request(UPDATE, tableName, params, dsName);
	}

	/**
	   Delete a record from table on the default data source; also takes the table from
	   params "_TABLE" when tableName is null
	 */
	public void delete(Hashtable params)
	{
		new RequestConnection().request(DELETE, tableName, params);
	}
}
