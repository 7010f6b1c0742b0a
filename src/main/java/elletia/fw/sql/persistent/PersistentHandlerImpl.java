/*
 * Runs the SQL carried by a Persistable over one pooled JDBC connection and, for queries and
 * procedure calls, returns the results as a RowSet. execute picks save, load, call or ddl from the
 * operation code, and each of these binds parameters, runs the statement, then hands the
 * connection to closeConnection. The connection is held in m_conn and fetched lazily from the pool
 * named by m_pool. In batch mode it stays open between calls. addBatch queues Persistables and
 * switches batch mode on. executeBatch then runs the queue in one transaction, commits or rolls
 * back, and ends with clear(), which closes the connection, empties the queue and leaves batch
 * mode.
 */
package elletia.fw.sql.persistent;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elletia.fw.base.FWException;
import elletia.fw.base.Validation;
import elletia.fw.factory.ObjectFactory;
import elletia.fw.factory.RowSetFactory;
import elletia.fw.logger.Log;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.pool.ConnectionPoolManager;
import elletia.fw.util.NullObject;

public class PersistentHandlerImpl implements PersistentHandler {
	
	/**
	 * Pool name passed to the pool manager whenever getConnection has to fetch a connection; it
	 * stays null unless setPoolName is called.
	 */
	private String m_pool = null;

    /**
     * The connection shared by every operation method; getConnection reuses it while it is
     * non-null, and closeConnection and clear reset it to null.
     */
    private Connection m_conn = null;

    /**
     * When true, a non-forced closeConnection leaves the connection open, so the statements of a
     * batch share one transaction.
     */
    private boolean m_batch = false;

    /**
     * Queue consumed by executeBatch; created on the first addBatch and dropped by clear.
     */
    private List m_persistables = null;

    /**
     * One pool manager instance, shared by all handlers.
     */
    private static ConnectionPoolManager m_PoolMgr = ConnectionPoolManager
            .getInstance();

    /**
     * save and ddl leave the result null, and load and call return a RowSet; for example operation
     * 2 routes to call. executeBatch relies on this null to skip results of updates.
     */
    public RowSet execute(Persistable persistable) throws FWException {

        RowSet rowset = null;

        switch (persistable.getOperation()) {
        case 0:
            save(persistable);
            break;
        case 1:
            rowset = load(persistable);
            break;
        case 2:
            rowset = call(persistable);
            break;
        case 3:
            ddl(persistable);
            break;
        default:
            // Any other code, such as 4 or -1, is rejected before a connection is taken.
            throw new FWException("Invalid Persistable Operation type-"
                    + persistable.getOperation());
        }

        return rowset;
    }

    /**
     * Binds parameters by list position starting at 1: a NullObject becomes setNull with its SQL
     * type, a String goes through setString, a Timestamp goes through setTimestamp, and anything
     * else through setObject. The update count is discarded.
     */
    protected void save(Persistable persistable) throws FWException {

    	String sql = persistable.getStatement();
        Validation.validate(sql);

        List params = persistable.getParameters();

        trace(sql);
        traceParam(params, false);

        Connection conn = null;
        PreparedStatement pstmt = null;
        int count = 0;

        try {
            conn = getConnection();
            pstmt = conn.prepareStatement(sql);

            // count is set only when parameters exist; otherwise it stays 0, and the error message
            // then reports "No Binding Object".
            if (params != null && (count = params.size()) > 0) {
                Object obj = null;
                for (int idx = 0; idx < count; idx++) {
                    obj = params.get(idx);

                    if (obj instanceof NullObject) {
                        pstmt.setNull(idx + 1, ((NullObject) obj).getType());
                    } else if (obj instanceof String) {
                        setString((String) obj, pstmt, idx + 1);
                    } else if (obj instanceof Timestamp) {
                        pstmt.setTimestamp(idx + 1, (Timestamp) obj);
                    } else {
                        pstmt.setObject(idx + 1, obj);
                    }
                }
            }
            pstmt.executeUpdate();

            // Closing on the success path and then nulling both references keeps the finally block
            // from closing them a second time; in batch mode closeConnection leaves the connection
            // open here.
            pstmt.close();

            closeConnection(conn, false);

            pstmt = null;
            conn = null;

        } catch (SQLException se) {

            
            // The FW-2000 message is the SQL followed by one "pos=n,value=..." line per bound
            // parameter, and the SQLException is kept as the cause.
            StringBuffer  sb = new StringBuffer();
            sb.append(sql);

            if (count > 0) {
                sb.append("\nBinding object");
                for (int k = 0; k < count; k++) {
                	sb.append("\npos="+ (k+1) + ",value="+ params.get(k).toString());
                }
            } else {
                sb.append("\nNo Binding Object");
            }
            sb.append("\n");
            
            throw new FWException(
                    "FW-2000", sb.toString(),
                    se);
        } finally {

            // These references are only non-null when the try block failed partway; close errors
            // are swallowed so the FWException being thrown is not replaced.
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    closeConnection(conn, false);
                } catch (SQLException e) {
                }
            }

        }
    }

    /**
     * Runs the statement text through a plain Statement with no parameters and returns nothing. It
     * is logged through Log.trace directly, so without the "(SQL)" prefix that the trace helper
     * adds.
     */
    protected void ddl(Persistable persistable) throws FWException {

        String sql = persistable.getStatement();
        Validation.validate(sql);

        Log.trace(sql);

        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            stmt.execute(sql);

            stmt.close();

            closeConnection(conn, false);

            stmt = null;
            conn = null;

        } catch (SQLException se) {
            StringBuffer  sb = new StringBuffer();
            sb.append(sql);
            sb.append("\n");
            
            throw new FWException(
                    "FW-2000", sb.toString(),
                    se);
        } finally {

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    closeConnection(conn, false);
                } catch (SQLException e) {
                }
            }

        }
    }

    /**
     * Parameters are InParamType entries that carry their own paramIndex, so the list order need
     * not match the placeholder order; null entries are skipped. A Timestamp is bound through
     * setObject here, unlike in save.
     */
    protected RowSet call(Persistable persistable) throws FWException {

        String sql = persistable.getStatement();
        Validation.validate(sql);

        List params = persistable.getParameters();
        List outParams = persistable.getOutParameters();
        PersistableCallImpl.OutParamType[] outValues = null;

        trace(sql);
        traceParam(params, true);

        Connection conn = null;
        CallableStatement cstmt = null;
        // Created before the call, so a procedure with no out parameters returns an empty RowSet
        // rather than null.
        RowSet rowset = (RowSet) ObjectFactory.getInstance("RowSet", true);

        int count = 0;
        int outSize = 0;
        int outCount = 0;
        try {
            conn = getConnection();

            cstmt = conn.prepareCall(sql);

            if (params != null && (count = params.size()) > 0) {
                PersistableCallImpl.InParamType param = null;
                for (int idx = 0; idx < count; idx++) {
                    param = (PersistableCallImpl.InParamType) params.get(idx);
                    if (param == null)
                        continue;

                    if (param.obj instanceof NullObject) {
                        cstmt.setNull(param.paramIndex,
                                ((NullObject) param.obj).getType());
                    } else if (param.obj instanceof String) {
                        setString((String) param.obj, cstmt, param.paramIndex);
                    } else {
                        cstmt.setObject(param.paramIndex, param.obj);
                    }

                }
            }

            if (outParams != null && (outSize = outParams.size()) > 0) {

                // outCount counts only the non-null entries, so the result row is built only when
                // at least one out parameter was registered.
                outValues = new PersistableCallImpl.OutParamType[outSize];
                outParams.toArray(outValues);
                PersistableCallImpl.OutParamType outParam = null;
                for (int idx = 0; idx < outSize; idx++) {

                    outParam = outValues[idx];
                    if (outParam == null)
                        continue;

                    outCount++;
                    // A non-null typeName selects the three-argument registerOutParameter, which
                    // JDBC uses for user-defined and REF types.
                    if (outParam.typeName != null) {
                        cstmt.registerOutParameter(outParam.paramIndex,
                                outParam.sqlType, outParam.typeName);
                    } else {
                        cstmt.registerOutParameter(outParam.paramIndex,
                                outParam.sqlType);
                    }
                }
            }

            cstmt.execute();

            // Out values become a single row with one column per non-null entry, read from and
            // named by that entry's paramIndex, using its sqlType.
            if (outCount > 0) {
                Row row = rowset.newRow();
                for (int idx = 0; idx < outSize; idx++) {
                    if (outValues[idx] != null) {
                        addColumn(row, cstmt, outValues[idx].paramIndex, outValues[idx].sqlType);
                    }
                }
                rowset.addRow(row);
            }

            cstmt.close();

            closeConnection(conn, false);

            cstmt = null;
            conn = null;
            outValues = null;

        } catch (SQLException se) {
            StringBuffer  sb = new StringBuffer();
            sb.append(sql);

            // String.valueOf prints null entries as "null". Positions here are list index plus
            // one, not the entry's paramIndex.
            if (params == null) {
                count = 0;
            } else {
                count = params.size();
            }

            if (count > 0) {
                sb.append("\nBinding object");
                for (int i = 0; i < count; i++) {
                    sb.append("\npos="+ (i+1) + ",value="+ String.valueOf(params.get(i)));
                }
            } else {
                sb.append("\nNo Binding Object");
            }
            sb.append("\n");
            throw new FWException(
                    "FW-2000", sb.toString(), se);
        } finally {

            if (cstmt != null) {
                try {
                    cstmt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    closeConnection(conn, false);
                } catch (SQLException e) {
                }
            }

        }

        return rowset;
    }

    /**
     * Fetch size, max rows and query timeout are applied before binding. Parameters are bound as
     * NullObject or setObject only, so long strings do not take the stream path used by save and
     * call. The RowSet made by ObjectFactory is replaced by the one RowSetFactory builds from the
     * ResultSet, and the statement is closed only after that call returns.
     */
    protected RowSet load(Persistable persistable) throws FWException {

        String sql = persistable.getStatement();
        Validation.validate(sql);

        List params = persistable.getParameters();

        trace(sql);
        traceParam(params, false);

        Connection conn = null;
        PreparedStatement pstmt = null;
        RowSet rowset = (RowSet) ObjectFactory.getInstance("RowSet", true);

        int count = 0;
        try {
            conn = getConnection();

            pstmt = conn.prepareStatement(sql);

            pstmt.setFetchSize(persistable.getFetchSize());
            pstmt.setMaxRows(persistable.getMaxRows());
            pstmt.setQueryTimeout(persistable.getQueryTimeout());

            if (params != null && (count = params.size()) > 0) {
                Object obj = null;
                for (int idx = 0; idx < count; idx++) {
                    obj = params.get(idx);

                    if (obj instanceof NullObject) {
                        pstmt.setNull(idx + 1, ((NullObject) obj).getType());
                    } else {
                        pstmt.setObject(idx + 1, obj);
                    }
                }
            }

            rowset = RowSetFactory.getRowSet(pstmt.executeQuery());

            pstmt.close();

            closeConnection(conn, false);

            pstmt = null;
            conn = null;

        } catch (SQLException se) {
            StringBuffer  sb = new StringBuffer();
            sb.append(sql);

            if (count > 0) {
                sb.append("\nBinding object");
                for (int i = 0; i < count; i++) {
                    sb.append("\npos="+ (i+1) + ",value="+ params.get(i).toString());
                }
            } else {
                sb.append("\nNo Binding Object");
            }
            sb.append("\n");
            
            throw new FWException("FW-2000", sb
                    .toString(), se);
        } finally {

            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                }
            }

            if (conn != null) {
                try {
                    closeConnection(conn, false);
                } catch (SQLException e) {
                }
            }

        }

        return rowset;
    }

    /**
     * Fetches from the pool only when no connection is held; the pool manager and the returned
     * connection are each passed to Validation.validate before use. Repeated calls return the same
     * connection until something resets m_conn.
     */
    private Connection getConnection() throws FWException {

        if (m_conn == null) {
            Validation.validate(m_PoolMgr);

            m_conn = m_PoolMgr.getConnection(m_pool);
            Validation.validate(m_conn);
        }

        return m_conn;
    }

    private void closeConnection(Connection conn, boolean force)
            throws SQLException {

        if (conn == null) {
            return;
        }

        // The condition reduces to force || !m_batch: with batch on and force false the connection
        // is kept, and executeBatch passes force true to release it. Autocommit is set back to
        // true before close, undoing executeBatch's setAutoCommit(false).
        if (force || !force && !m_batch) {
            conn.setAutoCommit(true);
            conn.close();
            if (conn.equals(m_conn))
                m_conn = null;
            // m_conn is cleared even if conn is a different connection, so the next getConnection
            // always goes back to the pool.
            m_conn = null;
        }
    }

    /**
     * Switching batch mode on here also makes any direct execute call keep the connection open
     * until executeBatch or clear.
     */
    public void addBatch(Persistable persistable) throws FWException {

        Validation.validate(persistable, "Persistable is null");

        setBatchMode(true);
        if (m_persistables == null) {
            m_persistables = new ArrayList(4);
        }

        m_persistables.add(persistable);
    }

    /**
     * Each queued Persistable runs through execute on the one connection held open by batch mode,
     * with autocommit off, so a single commit covers them all. Only non-null results are kept; for
     * example a queue of save, load and call yields two RowSets.
     */
    public RowSet[] executeBatch() throws FWException {

        // Batch mode turned off through setBatchMode(false) makes this throw even when
        // Persistables are queued.
        if (!m_batch || m_persistables == null || m_persistables.size() == 0) {
            throw new FWException(
                    "FW-xxxx",
                    "There is no Persistable to be executed in batch mode");
        }

        List results = new ArrayList(m_persistables.size());
        RowSet rowset = null;
        Connection conn = null;

        try {
            conn = getConnection();
            conn.setAutoCommit(false);
            for (int idx = 0; idx < m_persistables.size(); idx++) {
                rowset = execute((Persistable) m_persistables.get(idx));
                if (rowset != null) {
                    results.add(rowset);
                }
            }

            conn.commit();

        } catch (FWException fe) {

            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e) {
                }
            }

            throw fe;

        } catch (SQLException se) {

            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e) {
                }
            }

            throw new FWException(
                    "FW-xxxx",
                    "Can not execute Persistable in batch mode", se);

        } finally {

            // The forced close and clear() run on success and on failure alike, so the queue is
            // consumed and batch mode ends either way.
            try {
                closeConnection(conn, true);
            } catch (Exception e) {
            }

            clear();

        }

        if (results == null) {
            return new RowSet[0];
        }

        RowSet[] result = new RowSet[results.size()];
        results.toArray(result);

        results.clear();
        results = null;

        return result;
    }

    public String getPoolName() {
        return m_pool;
    }

    public void setPoolName(String poolName) {
        m_pool = poolName;
    }

    public void setBatchMode(boolean batch) {
        m_batch = batch;
    }

    public boolean isBatchMode() {
        return m_batch;
    }

    /**
     * Closes any held connection regardless of batch mode, restoring autocommit first, and calls
     * clear on each queued Persistable before dropping the queue. It also resets batch mode, so
     * the handler can then be used for single statements.
     */
    public void clear() {

        if (m_conn != null) {
            try {
                m_conn.setAutoCommit(true);
                m_conn.close();
            } catch (SQLException e) {
            } finally {
                m_conn = null;
            }
        }

        if (m_persistables != null) {
            Persistable obj = null;
            for (int idx = 0; idx < m_persistables.size(); idx++) {

                obj = (Persistable) m_persistables.get(idx);

                obj.clear();
            }
            m_persistables.clear();
            m_persistables = null;
        }

        m_batch = false;
    }

    /**
     * Maps one result column into the row under its metadata column name. Character types are
     * stored as String with VARCHAR, TIME, DATE and TIMESTAMP as a Timestamp with TIMESTAMP, and
     * all other types as their toString text with VARCHAR. wasNull is checked after each read, so
     * SQL NULL is stored as null.
     */
    private void addColumn(Row row, ResultSetMetaData rsmd, ResultSet rs,
            int index) throws SQLException {
        String str = null;
        Date date = null;
        Object obj = null;

        int type = rsmd.getColumnType(index);
        switch (type) {
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            str = rs.getString(index);
            if (rs.wasNull()) {
                row.addColumn(rsmd.getColumnName(index), null, Types.VARCHAR);
            } else {
                row.addColumn(rsmd.getColumnName(index), str, Types.VARCHAR);
            }
            break;
        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:
        case java.sql.Types.DATE:
            date = rs.getTimestamp(index);
            if (rs.wasNull()) {
                row.addColumn(rsmd.getColumnName(index), null, Types.TIMESTAMP);
            } else {
                row.addColumn(rsmd.getColumnName(index), date, Types.TIMESTAMP);
            }
            break;
        default:
            obj = rs.getObject(index);
            if (rs.wasNull()) {
                row.addColumn(rsmd.getColumnName(index), null, Types.VARCHAR);
            } else {
                row.addColumn(rsmd.getColumnName(index), obj.toString(),
                        Types.VARCHAR);
            }
            break;
        }
    }

    /**
     * Same mapping as the ResultSet version, but the type is the registered sqlType rather than
     * metadata, and the column is named by the decimal parameter index; for example out parameter
     * 3 becomes column "3".
     */
    private void addColumn(Row row, CallableStatement cstmt, int index, int type)
            throws SQLException {
        String str = null;
        Date timestamp = null;
        Object obj = null;

        switch (type) {
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            str = cstmt.getString(index);
            if (cstmt.wasNull()) {
                row.addColumn(String.valueOf(index), null, Types.VARCHAR);
            } else {
                row.addColumn(String.valueOf(index), str, Types.VARCHAR);
            }
            break;
        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:
        case java.sql.Types.DATE:
            timestamp = cstmt.getTimestamp(index);
            if (cstmt.wasNull()) {
                row.addColumn(String.valueOf(index), null, Types.TIMESTAMP);
            } else {
                row.addColumn(String.valueOf(index), timestamp, Types.TIMESTAMP);
            }
            break;
        default:
            obj = cstmt.getObject(index);
            if (cstmt.wasNull()) {
                row.addColumn(String.valueOf(index), null, Types.VARCHAR);
            } else {
                row.addColumn(String.valueOf(index), obj.toString(),
                        Types.VARCHAR);
            }
            break;
        }
    }

    /**
     * Logs parameters as "param = {1=a, 2=5}". For calls, entries are numbered by list position
     * and null entries are left out. For other statements each entry's toString is used. An empty
     * list logs "param = {}", because the closing brace follows the opening one directly.
     */
    private static void traceParam(List params, boolean isCall) {

        if (params != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("param = {");

            if (isCall) {
                PersistableCallImpl.InParamType param = null;

                for (int idx = 0; idx < params.size(); idx++) {
                    param = (PersistableCallImpl.InParamType) params.get(idx);
                    if (param != null) {
                        sb.append(idx + 1 + "=" + String.valueOf(param.obj) + ", ");
                    }
                }
            } else {
                for (int idx = 0; idx < params.size(); idx++) {
                    sb
                            .append(idx + 1 + "=" + params.get(idx).toString()
                                    + ", ");
                }
            }

            // Drops the trailing ", " left by the last entry, if any, e.g. "param = {1=a, 2=5, "
            // becomes "param = {1=a, 2=5}".
            if (sb.charAt(sb.length() - 1) != '{') {
                sb.setLength(sb.length() - 2);
            }
            sb.append("}");

            trace(sb.toString());

            sb = null;
        }
    }

    /**
     * Strings whose byte length in the platform default charset is 1422 or more are sent as a
     * character stream, with the character count as the length; shorter ones use setString.
     */
    private void setString(String value, PreparedStatement pstmt, int index) throws SQLException {

        // getBytes uses the platform default charset, so the same text can fall on different sides
        // of the threshold on different platforms.
        int len = value.getBytes().length;
        
         int breakPoint = 1422;
         // For example, 500 characters that each take 3 bytes give 1500 bytes, which is at least
         // 1422. The string is then streamed with length 500, the character count, not the byte
         // count.
         if (len >= breakPoint) {
             StringReader reader = new StringReader(value);
             pstmt.setCharacterStream(index, reader, value.length());
         } else {
             pstmt.setString(index, value);
         }
        
    }

    /**
     * All SQL tracing goes through level 4 with the "(SQL)" prefix.
     */
    private static void trace(String message) {
        Log.trace(4, "(SQL)" + message);
    }

    /**
     * Logs the object's toString with the prefix, then passes the object itself to Log.trace.
     */
    private static void trace(Object obj) {
        Log.trace(4, "(SQL)" + obj.toString());
        Log.trace(4, obj);
    }

    /**
     * Releases a connection or queue still held at collection time, for example a batch that was
     * built but never executed.
     */
    public void finalize() throws Throwable {
        clear();
        super.finalize();
    }

}
