/*
 * Stores rows in a list and records the column count of the first non-null row added since
 * construction or the last clear, with m_first as the marker. The success flag and the total count
 * and page are plain values set by callers and are never derived from the rows.
 */
package elletia.fw.sql;

import java.util.ArrayList;
import java.util.List;

import elletia.fw.factory.ObjectFactory;

public class RowSetImpl  implements RowSet, java.io.Serializable{
    /**
     * clear does not reset this, so it keeps the old count until the next non-null row arrives.
     */
    private int m_columnSize;
	private List m_rows = new ArrayList(5);
	private boolean m_first;

	private int m_totalcount;
	private int m_totalpage;
	private boolean m_isSuccess;

	public RowSetImpl(){
		this(5);
	}

	public RowSetImpl(int size)	{
		m_first = true;

	}

	/**
	 * RowSet에 추가할 Row를 생성한다.
	 */
	public Row newRow(){
	    return (Row)ObjectFactory.getInstance("Row",true);
	}


    public void addRow(Row row){
		// Null rows are stored but do not fix the column count. For example, addRow(null) followed
		// by a three-column row gives a column count of 3.
		if(row != null && m_first){
			m_first = false;
			m_columnSize = row.size();
		}
		m_rows.add(row);
    }

    public Row[] getRows(){

		// An empty set returns null rather than an empty array.
		if(m_rows==null ||m_rows.size()==0 )
			return null;

		Row[] rows = new Row[ m_rows.size() ];
		for (int i=0; i<m_rows.size(); i++){
			rows[i] = (Row)m_rows.get(i);
		}

        return rows;
	}

    public void addRows(Row[] rows){
		if(rows != null){
			for (int i=0; i<rows.length; i++){
				addRow(rows[i]);
			}
		}else {
			return;
		}
    }

    public void setRows(Row[] values){
		clear();
		addRows(values);
	}

    public Row getRow(int index){
        // An index out of range throws from List.get; the null checks in getColumn cover only
        // stored null rows.
        return (Row)m_rows.get(index);
    }


    public void setRow(int index, Row row){
        m_rows.set(index, row);
	}

    public Column getColumn(int row, int column){
        Row r = getRow(row);
        if (r != null){
            return r.getColumn(column);
        }
        return null;
	}

    public Column getColumn(int row, String name) {
        Row r = getRow(row);
        if (r != null) {
            return r.getColumn(name);
        }
        return null;
    }

    public int size(){
		if (m_rows==null) return 0;
        return m_rows.size();
    }

	public int getColumnSize(){
		return m_columnSize;
	}

	public void clear(){
		if(m_rows != null){
			m_rows.clear();
		}
		m_first = true;
	}

	protected void finalize() throws Throwable {
        this.clear();
        m_rows = null;
		m_columnSize = 0;
        super.finalize();
    }

	public String toString(){
		// Full contents are rendered only once a positive column count is recorded; otherwise only
		// the success flag is shown.
		if(m_columnSize>0)
			return RowSetUtility.getRowSet(this);
		else
			return "[RowSet: "+m_isSuccess+"]";
    }


    public boolean getSuccess(){
		return m_isSuccess;
	}

	public void setSuccess(boolean b) {
		m_isSuccess = b;

	}

	public void setTotalCount(int totalcount) {
		m_totalcount = totalcount;
	}

	public int getTotalCount() {
		return m_totalcount;
	}

	public void setTotalPage(int totalpage) {
		m_totalpage = totalpage;
	}

	public int getTotalPage() {
		return m_totalpage;
	}
}
