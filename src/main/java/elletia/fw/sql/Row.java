/*
 * Declares an ordered row of Columns readable by position or by column name, with typed getters
 * for each and copies into a Map or Hashtable keyed by column name.
 */
package elletia.fw.sql;

import java.util.Hashtable;
import java.util.Map;

public interface Row extends java.io.Serializable
{
	/**
	 * Key case choices for getHashtable(int), which lower- or upper-cases each column name used as
	 * a key.
	 */
	public static final int COLUMN_TO_LOWER_CASE = 0;
	public static final int COLUMN_TO_UPPER_CASE = 1;

	public Column newColumn();

	public void addColumn(String name, Object value, int type);

	public void addColumn(Column column);

	public Column[] getColumns();

	public void setColumns(Column[] columns);

	public Column getColumn(int index);

	public void setColumn(int index, Column column);

	public boolean isNull(int index);

	public boolean getBoolean(int index);

	public int getInt(int index);

	public String getString(int index);

	public java.util.Date getDate(int index);

	public Object getObject(int index);



	public Column getColumn(String name);

	public boolean isNull(String name);

	public boolean getBoolean(String name);

	public int getInt(String name);

	public String getString(String name);

	public java.util.Date getDate(String name);

	public Object getObject(String name);

	public int size();

	public void clear();

	public Map getMap();
	public Hashtable getHashtable();
	public Hashtable getHashtable(int columnCaseType);

}
