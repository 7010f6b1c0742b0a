package elletia.fw.sql.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wrapper class for pooled resultset. Every ResultSet method goes to the kept JDBC result set.
 */
public class ManagedResultSetImpl implements ManagedResultSet {

	protected String m_alias = null;

	private ResultSet m_rset = null;

	public ManagedResultSetImpl(String alias, ResultSet rset) {
		m_alias = alias;
		m_rset = rset;
	}

	/**
	 * Swaps in the new JDBC result set; null detaches the old one, after which close() does nothing.
	 */
	public void resetResultSet(ResultSet rset) {
		m_rset = rset;
	}

	public void close() throws SQLException {
		if (m_rset != null) {
			m_rset.close();
			m_rset = null;
		}
	}

	public boolean isClosed() throws SQLException {
		return m_rset == null || m_rset.isClosed();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(this) ? iface.cast(this) : m_rset.unwrap(iface); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this) || m_rset.isWrapperFor(iface); }

	public boolean next() throws SQLException { return m_rset.next(); }
	public boolean wasNull() throws SQLException { return m_rset.wasNull(); }
	public String getString(int columnIndex) throws SQLException { return m_rset.getString(columnIndex); }
	public boolean getBoolean(int columnIndex) throws SQLException { return m_rset.getBoolean(columnIndex); }
	public byte getByte(int columnIndex) throws SQLException { return m_rset.getByte(columnIndex); }
	public short getShort(int columnIndex) throws SQLException { return m_rset.getShort(columnIndex); }
	public int getInt(int columnIndex) throws SQLException { return m_rset.getInt(columnIndex); }
	public long getLong(int columnIndex) throws SQLException { return m_rset.getLong(columnIndex); }
	public float getFloat(int columnIndex) throws SQLException { return m_rset.getFloat(columnIndex); }
	public double getDouble(int columnIndex) throws SQLException { return m_rset.getDouble(columnIndex); }
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return m_rset.getBigDecimal(columnIndex, scale); }
	public byte[] getBytes(int columnIndex) throws SQLException { return m_rset.getBytes(columnIndex); }
	public Date getDate(int columnIndex) throws SQLException { return m_rset.getDate(columnIndex); }
	public Time getTime(int columnIndex) throws SQLException { return m_rset.getTime(columnIndex); }
	public Timestamp getTimestamp(int columnIndex) throws SQLException { return m_rset.getTimestamp(columnIndex); }
	public InputStream getAsciiStream(int columnIndex) throws SQLException { return m_rset.getAsciiStream(columnIndex); }
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { return m_rset.getUnicodeStream(columnIndex); }
	public InputStream getBinaryStream(int columnIndex) throws SQLException { return m_rset.getBinaryStream(columnIndex); }
	public String getString(String columnLabel) throws SQLException { return m_rset.getString(columnLabel); }
	public boolean getBoolean(String columnLabel) throws SQLException { return m_rset.getBoolean(columnLabel); }
	public byte getByte(String columnLabel) throws SQLException { return m_rset.getByte(columnLabel); }
	public short getShort(String columnLabel) throws SQLException { return m_rset.getShort(columnLabel); }
	public int getInt(String columnLabel) throws SQLException { return m_rset.getInt(columnLabel); }
	public long getLong(String columnLabel) throws SQLException { return m_rset.getLong(columnLabel); }
	public float getFloat(String columnLabel) throws SQLException { return m_rset.getFloat(columnLabel); }
	public double getDouble(String columnLabel) throws SQLException { return m_rset.getDouble(columnLabel); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return m_rset.getBigDecimal(columnLabel, scale); }
	public byte[] getBytes(String columnLabel) throws SQLException { return m_rset.getBytes(columnLabel); }
	public Date getDate(String columnLabel) throws SQLException { return m_rset.getDate(columnLabel); }
	public Time getTime(String columnLabel) throws SQLException { return m_rset.getTime(columnLabel); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return m_rset.getTimestamp(columnLabel); }
	public InputStream getAsciiStream(String columnLabel) throws SQLException { return m_rset.getAsciiStream(columnLabel); }
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { return m_rset.getUnicodeStream(columnLabel); }
	public InputStream getBinaryStream(String columnLabel) throws SQLException { return m_rset.getBinaryStream(columnLabel); }
	public SQLWarning getWarnings() throws SQLException { return m_rset.getWarnings(); }
	public void clearWarnings() throws SQLException { m_rset.clearWarnings(); }
	public String getCursorName() throws SQLException { return m_rset.getCursorName(); }
	public ResultSetMetaData getMetaData() throws SQLException { return m_rset.getMetaData(); }
	public Object getObject(int columnIndex) throws SQLException { return m_rset.getObject(columnIndex); }
	public Object getObject(String columnLabel) throws SQLException { return m_rset.getObject(columnLabel); }
	public int findColumn(String columnLabel) throws SQLException { return m_rset.findColumn(columnLabel); }
	public Reader getCharacterStream(int columnIndex) throws SQLException { return m_rset.getCharacterStream(columnIndex); }
	public Reader getCharacterStream(String columnLabel) throws SQLException { return m_rset.getCharacterStream(columnLabel); }
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return m_rset.getBigDecimal(columnIndex); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return m_rset.getBigDecimal(columnLabel); }
	public boolean isBeforeFirst() throws SQLException { return m_rset.isBeforeFirst(); }
	public boolean isAfterLast() throws SQLException { return m_rset.isAfterLast(); }
	public boolean isFirst() throws SQLException { return m_rset.isFirst(); }
	public boolean isLast() throws SQLException { return m_rset.isLast(); }
	public void beforeFirst() throws SQLException { m_rset.beforeFirst(); }
	public void afterLast() throws SQLException { m_rset.afterLast(); }
	public boolean first() throws SQLException { return m_rset.first(); }
	public boolean last() throws SQLException { return m_rset.last(); }
	public int getRow() throws SQLException { return m_rset.getRow(); }
	public boolean absolute(int row) throws SQLException { return m_rset.absolute(row); }
	public boolean relative(int rows) throws SQLException { return m_rset.relative(rows); }
	public boolean previous() throws SQLException { return m_rset.previous(); }
	public void setFetchDirection(int direction) throws SQLException { m_rset.setFetchDirection(direction); }
	public int getFetchDirection() throws SQLException { return m_rset.getFetchDirection(); }
	public void setFetchSize(int rows) throws SQLException { m_rset.setFetchSize(rows); }
	public int getFetchSize() throws SQLException { return m_rset.getFetchSize(); }
	public int getType() throws SQLException { return m_rset.getType(); }
	public int getConcurrency() throws SQLException { return m_rset.getConcurrency(); }
	public boolean rowUpdated() throws SQLException { return m_rset.rowUpdated(); }
	public boolean rowInserted() throws SQLException { return m_rset.rowInserted(); }
	public boolean rowDeleted() throws SQLException { return m_rset.rowDeleted(); }
	public void updateNull(int columnIndex) throws SQLException { m_rset.updateNull(columnIndex); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { m_rset.updateBoolean(columnIndex, x); }
	public void updateByte(int columnIndex, byte x) throws SQLException { m_rset.updateByte(columnIndex, x); }
	public void updateShort(int columnIndex, short x) throws SQLException { m_rset.updateShort(columnIndex, x); }
	public void updateInt(int columnIndex, int x) throws SQLException { m_rset.updateInt(columnIndex, x); }
	public void updateLong(int columnIndex, long x) throws SQLException { m_rset.updateLong(columnIndex, x); }
	public void updateFloat(int columnIndex, float x) throws SQLException { m_rset.updateFloat(columnIndex, x); }
	public void updateDouble(int columnIndex, double x) throws SQLException { m_rset.updateDouble(columnIndex, x); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { m_rset.updateBigDecimal(columnIndex, x); }
	public void updateString(int columnIndex, String x) throws SQLException { m_rset.updateString(columnIndex, x); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { m_rset.updateBytes(columnIndex, x); }
	public void updateDate(int columnIndex, Date x) throws SQLException { m_rset.updateDate(columnIndex, x); }
	public void updateTime(int columnIndex, Time x) throws SQLException { m_rset.updateTime(columnIndex, x); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { m_rset.updateTimestamp(columnIndex, x); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { m_rset.updateAsciiStream(columnIndex, x, length); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { m_rset.updateBinaryStream(columnIndex, x, length); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { m_rset.updateCharacterStream(columnIndex, x, length); }
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { m_rset.updateObject(columnIndex, x, scaleOrLength); }
	public void updateObject(int columnIndex, Object x) throws SQLException { m_rset.updateObject(columnIndex, x); }
	public void updateNull(String columnLabel) throws SQLException { m_rset.updateNull(columnLabel); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { m_rset.updateBoolean(columnLabel, x); }
	public void updateByte(String columnLabel, byte x) throws SQLException { m_rset.updateByte(columnLabel, x); }
	public void updateShort(String columnLabel, short x) throws SQLException { m_rset.updateShort(columnLabel, x); }
	public void updateInt(String columnLabel, int x) throws SQLException { m_rset.updateInt(columnLabel, x); }
	public void updateLong(String columnLabel, long x) throws SQLException { m_rset.updateLong(columnLabel, x); }
	public void updateFloat(String columnLabel, float x) throws SQLException { m_rset.updateFloat(columnLabel, x); }
	public void updateDouble(String columnLabel, double x) throws SQLException { m_rset.updateDouble(columnLabel, x); }
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { m_rset.updateBigDecimal(columnLabel, x); }
	public void updateString(String columnLabel, String x) throws SQLException { m_rset.updateString(columnLabel, x); }
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { m_rset.updateBytes(columnLabel, x); }
	public void updateDate(String columnLabel, Date x) throws SQLException { m_rset.updateDate(columnLabel, x); }
	public void updateTime(String columnLabel, Time x) throws SQLException { m_rset.updateTime(columnLabel, x); }
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { m_rset.updateTimestamp(columnLabel, x); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { m_rset.updateAsciiStream(columnLabel, x, length); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { m_rset.updateBinaryStream(columnLabel, x, length); }
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { m_rset.updateCharacterStream(columnLabel, x, length); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { m_rset.updateObject(columnLabel, x, scaleOrLength); }
	public void updateObject(String columnLabel, Object x) throws SQLException { m_rset.updateObject(columnLabel, x); }
	public void insertRow() throws SQLException { m_rset.insertRow(); }
	public void updateRow() throws SQLException { m_rset.updateRow(); }
	public void deleteRow() throws SQLException { m_rset.deleteRow(); }
	public void refreshRow() throws SQLException { m_rset.refreshRow(); }
	public void cancelRowUpdates() throws SQLException { m_rset.cancelRowUpdates(); }
	public void moveToInsertRow() throws SQLException { m_rset.moveToInsertRow(); }
	public void moveToCurrentRow() throws SQLException { m_rset.moveToCurrentRow(); }
	public Statement getStatement() throws SQLException { return m_rset.getStatement(); }
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return m_rset.getObject(columnIndex, map); }
	public Ref getRef(int columnIndex) throws SQLException { return m_rset.getRef(columnIndex); }
	public Blob getBlob(int columnIndex) throws SQLException { return m_rset.getBlob(columnIndex); }
	public Clob getClob(int columnIndex) throws SQLException { return m_rset.getClob(columnIndex); }
	public Array getArray(int columnIndex) throws SQLException { return m_rset.getArray(columnIndex); }
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return m_rset.getObject(columnLabel, map); }
	public Ref getRef(String columnLabel) throws SQLException { return m_rset.getRef(columnLabel); }
	public Blob getBlob(String columnLabel) throws SQLException { return m_rset.getBlob(columnLabel); }
	public Clob getClob(String columnLabel) throws SQLException { return m_rset.getClob(columnLabel); }
	public Array getArray(String columnLabel) throws SQLException { return m_rset.getArray(columnLabel); }
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { return m_rset.getDate(columnIndex, cal); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { return m_rset.getDate(columnLabel, cal); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { return m_rset.getTime(columnIndex, cal); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { return m_rset.getTime(columnLabel, cal); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return m_rset.getTimestamp(columnIndex, cal); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return m_rset.getTimestamp(columnLabel, cal); }
	public URL getURL(int columnIndex) throws SQLException { return m_rset.getURL(columnIndex); }
	public URL getURL(String columnLabel) throws SQLException { return m_rset.getURL(columnLabel); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { m_rset.updateRef(columnIndex, x); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { m_rset.updateRef(columnLabel, x); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { m_rset.updateBlob(columnIndex, x); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { m_rset.updateBlob(columnLabel, x); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { m_rset.updateClob(columnIndex, x); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { m_rset.updateClob(columnLabel, x); }
	public void updateArray(int columnIndex, Array x) throws SQLException { m_rset.updateArray(columnIndex, x); }
	public void updateArray(String columnLabel, Array x) throws SQLException { m_rset.updateArray(columnLabel, x); }
	public RowId getRowId(int columnIndex) throws SQLException { return m_rset.getRowId(columnIndex); }
	public RowId getRowId(String columnLabel) throws SQLException { return m_rset.getRowId(columnLabel); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { m_rset.updateRowId(columnIndex, x); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { m_rset.updateRowId(columnLabel, x); }
	public int getHoldability() throws SQLException { return m_rset.getHoldability(); }
	public void updateNString(int columnIndex, String x) throws SQLException { m_rset.updateNString(columnIndex, x); }
	public void updateNString(String columnLabel, String x) throws SQLException { m_rset.updateNString(columnLabel, x); }
	public void updateNClob(int columnIndex, NClob x) throws SQLException { m_rset.updateNClob(columnIndex, x); }
	public void updateNClob(String columnLabel, NClob x) throws SQLException { m_rset.updateNClob(columnLabel, x); }
	public NClob getNClob(int columnIndex) throws SQLException { return m_rset.getNClob(columnIndex); }
	public NClob getNClob(String columnLabel) throws SQLException { return m_rset.getNClob(columnLabel); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { return m_rset.getSQLXML(columnIndex); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { return m_rset.getSQLXML(columnLabel); }
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { m_rset.updateSQLXML(columnIndex, x); }
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { m_rset.updateSQLXML(columnLabel, x); }
	public String getNString(int columnIndex) throws SQLException { return m_rset.getNString(columnIndex); }
	public String getNString(String columnLabel) throws SQLException { return m_rset.getNString(columnLabel); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return m_rset.getNCharacterStream(columnIndex); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { return m_rset.getNCharacterStream(columnLabel); }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { m_rset.updateNCharacterStream(columnIndex, x, length); }
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { m_rset.updateNCharacterStream(columnLabel, x, length); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { m_rset.updateAsciiStream(columnIndex, x, length); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { m_rset.updateBinaryStream(columnIndex, x, length); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { m_rset.updateCharacterStream(columnIndex, x, length); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { m_rset.updateAsciiStream(columnLabel, x, length); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { m_rset.updateBinaryStream(columnLabel, x, length); }
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { m_rset.updateCharacterStream(columnLabel, x, length); }
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { m_rset.updateBlob(columnIndex, x, length); }
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { m_rset.updateBlob(columnLabel, x, length); }
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException { m_rset.updateClob(columnIndex, x, length); }
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException { m_rset.updateClob(columnLabel, x, length); }
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { m_rset.updateNClob(columnIndex, x, length); }
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { m_rset.updateNClob(columnLabel, x, length); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { m_rset.updateNCharacterStream(columnIndex, x); }
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { m_rset.updateNCharacterStream(columnLabel, x); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { m_rset.updateAsciiStream(columnIndex, x); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { m_rset.updateBinaryStream(columnIndex, x); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { m_rset.updateCharacterStream(columnIndex, x); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { m_rset.updateAsciiStream(columnLabel, x); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { m_rset.updateBinaryStream(columnLabel, x); }
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { m_rset.updateCharacterStream(columnLabel, x); }
	public void updateBlob(int columnIndex, InputStream x) throws SQLException { m_rset.updateBlob(columnIndex, x); }
	public void updateBlob(String columnLabel, InputStream x) throws SQLException { m_rset.updateBlob(columnLabel, x); }
	public void updateClob(int columnIndex, Reader x) throws SQLException { m_rset.updateClob(columnIndex, x); }
	public void updateClob(String columnLabel, Reader x) throws SQLException { m_rset.updateClob(columnLabel, x); }
	public void updateNClob(int columnIndex, Reader x) throws SQLException { m_rset.updateNClob(columnIndex, x); }
	public void updateNClob(String columnLabel, Reader x) throws SQLException { m_rset.updateNClob(columnLabel, x); }
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return m_rset.getObject(columnIndex, type); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return m_rset.getObject(columnLabel, type); }
}
