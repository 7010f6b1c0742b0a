/*
 * Declares an ordered list of Rows with positional access. Alongside them it carries a column
 * count, a success flag and paging totals.
 */
package elletia.fw.sql;

public interface  RowSet extends java.io.Serializable {

    public Row newRow();

    public void addRow(Row row);

    public Row[] getRows();

    public void addRows(Row[] values);

    public void setRows(Row[] values);

    public Row getRow(int index);

    public void setRow(int index, Row row);

    public Column getColumn(int row, int column);

    public Column getColumn(int row, String name);

    public int getColumnSize();

    void clear();

    /**
     * rowset의 사이즈를 리턴한다.
     */
    public int size();

    public boolean getSuccess();
    public void setSuccess(boolean b);
	public void setTotalCount(int totalcount);
	public int getTotalCount();
	public void setTotalPage(int totalpage);
	public int getTotalPage();

} // end interface
