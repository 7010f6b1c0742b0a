/*
 * Marks callable statements handed out by the pool. It redeclares a subset of CallableStatement
 * methods with identical signatures, so it adds no members beyond those CallableStatement already
 * requires. An implementer must supply the whole CallableStatement contract, including what it
 * inherits from PreparedStatement and Statement. Parameter indexes are one-based, as in JDBC.
 */
package elletia.fw.sql.pool;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public interface ManagedCallableStatement extends CallableStatement {
	
	/**
	 * Out parameters must be registered before execution so that the getters below can read them
	 * back.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)throws SQLException;
	
	public void registerOutParameter(	int parameterIndex,int sqlType,int scale)throws SQLException;
	
	/**
	 * Refers to the last out parameter read; primitive getters return 0 or false for SQL NULL, so
	 * call this after the getter to tell them apart.
	 */
	public boolean wasNull()throws SQLException;
	
	public String getString(int parameterIndex)throws SQLException;
	
	public boolean getBoolean(int parameterIndex)throws SQLException;

	public byte getByte(int parameterIndex)throws SQLException;
	
	public short getShort(int parameterIndex)throws SQLException;
	
	public int getInt(int parameterIndex)throws SQLException;
	
	public long getLong(int parameterIndex)throws SQLException;
	
	public float getFloat(int parameterIndex)throws SQLException;
	
	public double getDouble(int parameterIndex)throws SQLException;
	
	/**
	 * JDBC deprecates this scale variant in favor of getBigDecimal(int).
	 */
	public BigDecimal getBigDecimal(int parameterIndex,int scale)throws SQLException;
	
	public byte[] getBytes(int parameterIndex)throws SQLException;
	
	public Date getDate(int parameterIndex)throws SQLException;
	
	public Time getTime(int parameterIndex)throws SQLException;
	
	public Timestamp getTimestamp(int parameterIndex)throws SQLException;
	
	public Object getObject(int parameterIndex)throws SQLException;

	public BigDecimal getBigDecimal(int parameterIndex)throws SQLException;
	
	/**
	 * The map pairs SQL type names with Java classes for custom type mapping.
	 */
	public Object getObject(int parameterIndex,Map map)throws SQLException;
	
	public Ref getRef(int parameterIndex)throws SQLException;
	
	public Blob getBlob(int parameterIndex)throws SQLException;
	
	public Clob getClob(int parameterIndex)throws SQLException;
	
	public Array getArray(int parameterIndex)throws SQLException;
	
	/**
	 * The Calendar supplies the time zone the driver uses to build the value.
	 */
	public Date getDate(int parameterIndex,Calendar cal)throws SQLException;
	
	public Time getTime(int parameterIndex,Calendar cal)throws SQLException;
	
	public Timestamp getTimestamp(int parameterIndex,Calendar cal)throws SQLException;
	
	/**
	 * typeName names the SQL type for user-defined and REF out parameters.
	 */
	public void registerOutParameter(int paramIndex,int sqlType,String typeName)throws SQLException;

}
