/*
 * Marks prepared statements handed out by the pool. It redeclares PreparedStatement methods with
 * identical signatures, so it adds no new members, and an implementer still owes the full
 * PreparedStatement and Statement contract. The SQL is fixed when the statement is prepared, and
 * the setters bind one-based parameter indexes. Bound values persist across executions until they
 * are replaced or clearParameters is called.
 */
package elletia.fw.sql.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public interface ManagedPreparedStatement extends PreparedStatement {
	
	/**
	 * Runs the prepared SQL with the currently bound parameters; the inherited
	 * executeQuery(String) form is a different method.
	 */
	public ResultSet executeQuery() throws SQLException ;
	
	public int executeUpdate() throws SQLException ;

	/**
	 * sqlType is a java.sql.Types constant that tells the driver the type of the NULL.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException ;
	
	public void setBoolean(int parameterIndex, boolean x) throws SQLException ;
	
	public void setByte(int parameterIndex, byte x) throws SQLException ;
	
	public void setShort(int parameterIndex, short x) throws SQLException ;
	
	public void setInt(int parameterIndex, int x) throws SQLException ;
	
	public void setLong(int parameterIndex, long x) throws SQLException ;
	
	public void setFloat(int parameterIndex, float x) throws SQLException ;
	
	public void setDouble(int parameterIndex, double x) throws SQLException ;
	
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException ;
	
	public void setString(int parameterIndex, String x) throws SQLException ;
	
	public void setBytes(int parameterIndex, byte x[]) throws SQLException ;
	
	public void setDate(int parameterIndex, Date x) throws SQLException ;
	
	public void setTime(int parameterIndex, Time x) throws SQLException ;
	
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException ;
	
	/**
	 * length is the number of bytes the driver reads from the stream.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException ;
	
	/**
	 * JDBC deprecates this method.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException ;
	
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException ;
	
	/**
	 * Releases all bound values at once instead of waiting for each one to be overwritten.
	 */
	public void clearParameters() throws SQLException ;

	/**
	 * scale counts digits after the decimal point and matters for DECIMAL and NUMERIC targets.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException ;
	
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException ;
	
	public void setObject(int parameterIndex, Object x) throws SQLException ;
	
	public boolean execute() throws SQLException;
	
	/**
	 * Queues the currently bound parameter set; executeBatch later runs each queued set.
	 */
	public void addBatch() throws SQLException ;
	
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException ;
	
	public void setRef(int i, Ref x) throws SQLException ;
	
	public void setBlob(int i, Blob x) throws SQLException ;
	
	public void setClob(int i, Clob x) throws SQLException ;
	
	public void setArray(int i, Array x) throws SQLException ;
	
	/**
	 * May return null when the driver cannot describe the columns before execution.
	 */
	public ResultSetMetaData getMetaData() throws SQLException ;
	
	/**
	 * The Calendar supplies the time zone the driver uses to convert the value.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException ;
	
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException ;
	
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException ;
	
	/**
	 * typeName is needed for user-defined and REF types.
	 */
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException ;

}
