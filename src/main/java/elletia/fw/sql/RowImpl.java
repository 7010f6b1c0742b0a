/*
 * Keeps a row's columns twice: a list for positional access and a HashMap from column name to
 * column for name lookup, and each mutator updates both. With duplicate names the list keeps every
 * column, while the map points at the last one added. Name lookups upper-case the requested name
 * and, when it is absent, return a column from newColumn instead of null. Text and map conversions
 * are delegated to RowSetUtility.
 */
package elletia.fw.sql;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import elletia.fw.factory.ObjectFactory;

public class RowImpl implements Row {
    private List m_list;
    private Map m_map;

	public RowImpl(){
		this(5);
	}

	public RowImpl(int size)	{
		// This is only the initial capacity; a zero or negative size becomes 5.
		if(size <= 0){
			size = 5;
		}
        m_list = new ArrayList(size);
        m_map = new HashMap(size);
	}

	public Column newColumn(){
		return (Column)ObjectFactory.getInstance("Column",true);
	}

    public void addColumn(String name, Object value, int type){
        addColumn(new ColumnImpl(name,value,type));
    }
    public void addColumn(Column column)
    {
        m_list.add(column);
        // The key is the name as the column stores it. getColumn(String) upper-cases the query, so
        // only upper-case names, as ColumnImpl keeps them, are found by name.
        m_map.put(column.getName(), column);
    }

    public void setColumns(Column[] columns)
    {
        if(columns == null)
            throw new IllegalArgumentException("column values are null");

            // The null check runs before clear, so a null array leaves the row unchanged.
            clear();
            int size = columns.length;

            for(int j = 0; j < size; j++){
                m_list.add(columns[j]);
                m_map.put(columns[j].getName(), columns[j]);
            }
    }

    public Column[] getColumns()
    {
        Column[] columns = (Column[])null;
        if( m_list == null ) {
            columns = new Column[0];
        }else{
            columns = (Column[])m_list.toArray(new Column[m_list.size()]);
        }

        return columns;
    }

    public Column getColumn(int index)
    {
        // Only the upper bound is checked here; a negative index is rejected by List.get.
        if(index >= m_list.size())
            throw new IndexOutOfBoundsException("position = " + index + ", column count = " + m_list.size());
        else
            return (Column)m_list.get(index);
    }

    public void setColumn(int index, Column column)
    {
        if(index >= m_list.size())
            throw new IndexOutOfBoundsException("position = " + index + ", column count = " + m_list.size());
        else{
            Column old = (Column)m_list.set(index, column);
            // The old map entry is removed only if it still refers to the replaced column. For
            // example, with two columns named A at positions 0 and 1, the map holds the one at 1,
            // and setColumn(0, B) leaves that mapping intact.
            if(m_map.get(old.getName()) == old) {
                m_map.remove(old.getName());
            }
            m_map.put(column.getName(), column);
        }
    }

    public boolean isNull(int index){
        return getColumn(index).isNull();
    }


    public boolean getBoolean(int index){
        return getColumn(index).getBoolean();
    }

    public int getInt(int index){
        return getColumn(index).getInt();
    }

    public String getString(int index){
        return getColumn(index).getString();
   }


    public Date getDate(int index){
        return getColumn(index).getDate();
    }

    public Object getObject(int index){
        return getColumn(index).getValue();
    }

    public Column getColumn(String name)
    {
        // A missing name never yields null; the typed getters then read whatever column newColumn
        // supplies.
        if(m_map.containsKey(name.toUpperCase())) {
            return (Column)m_map.get(name.toUpperCase());
        } else{
            return newColumn();
        }
    }

    public boolean isNull(String name){
        return getColumn(name).isNull();
    }


    public boolean getBoolean(String name){
        return getColumn(name).getBoolean();
    }

    public int getInt(String name){
        return getColumn(name).getInt();
    }

    public String getString(String name){
		return getColumn(name).getString();
    }

    public Date getDate(String name){
        return getColumn(name).getDate();
    }

    public Object getObject(String name){
        return getColumn(name).getValue();
    }

    public int size(){
        return m_list.size();
    }

    public void clear(){
        if(m_list != null) {
            m_list.clear();
            m_map.clear();
        }
    }

    protected void finalize() throws Throwable {
        this.clear();
        m_list = null;
        m_map = null;
        super.finalize();
    }

    public String toString(){
        return RowSetUtility.getRow(this);
    }

    public Map getMap(){
        return RowSetUtility.getMap(this);
    }

    public Hashtable getHashtable(){
        return RowSetUtility.getHashtable(this);
    }

    public Hashtable getHashtable(int columnCaseType){
        return RowSetUtility.getHashtable(this, columnCaseType);
    }
}
