/*
 * Copies JDBC results into the framework's RowSet and Row objects. getRowSet walks a ResultSet,
 * asks the RowSet for a new Row per record, fills it column by column through the private
 * addColumn and appends it; the CallableStatement overload copies one output parameter whose type
 * the caller supplies. Values are reduced to text, Timestamp and fully read CLOB text, with other
 * types turned into strings.
 */
package elletia.fw.factory;

import java.io.IOException;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import elletia.fw.logger.Log;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

public class RowSetFactory{
    public static RowSet getRowSet( ResultSet rs ) throws SQLException{
        // ObjectFactory resolves the alias "RowSet" to the framework's row set class.
        RowSet rowset = (RowSet)ObjectFactory.getInstance("RowSet",true);
        ResultSetMetaData rsmd = null;
        int count = 0;
        try{
            rsmd = rs.getMetaData();
            count = rsmd.getColumnCount();
            Row row = null;
            while( rs.next() ){
                row = rowset.newRow();
                for( int i = 0 ; i < count ; ++i ){
                    addColumn( row , rs , i+1 );
                }
                rowset.addRow( row );
            }
            return rowset;
        }
        catch( SQLException se ){
        	Log.debug("[SQLException] RowSetFactory.getRowSet()...");
        	Log.debug("-->"+se);
            // The original exception goes to the debug log and is rethrown to callers.
            throw se;
        }
        catch(IOException se){
        	Log.debug("[IOException] RowSetFactory.getRowSet()...");
        	Log.debug("-->"+se);
            // An IOException, which comes only from reading a CLOB, reaches callers as an
            // SQLException without message or cause.
            throw new SQLException();
        }
    }
    
    /**
     * Public entry that copies only the first column of the current record.
     */
    public static void addColumn( Row row , ResultSet rs ) throws SQLException,IOException{ addColumn(row,rs,1); }

    /**
     * Adds column i of the current record under its column label. wasNull is checked right after
     * each getter because JDBC defines it for the last value read; nulls keep the branch's type.
     */
    private static void addColumn( Row row , ResultSet rs , int i ) throws SQLException,IOException {
        ResultSetMetaData rsmd = null;
        
        try{
	        rsmd = rs.getMetaData();
	        int type = rsmd.getColumnType( i );
	        switch( type ){
	            case Types.LONGVARCHAR: // String
	            case Types.VARCHAR:
	            case Types.CHAR:{
	                String text = rs.getString( i );
	                if( rs.wasNull() ) row.addColumn( rsmd.getColumnLabel( i ) , null , Types.VARCHAR );
	                else row.addColumn( rsmd.getColumnLabel( i ) , text , Types.VARCHAR );
	                break;
	            }
	            case Types.TIME:
	            case Types.TIMESTAMP:
	            // TIME and DATE are also read as Timestamp, so all three are stored under
	            // TIMESTAMP.
	            case Types.DATE:{ // Timestamp
	                Timestamp timestamp = rs.getTimestamp( i );
	                if( rs.wasNull() ) row.addColumn( rsmd.getColumnLabel( i ) , null , Types.TIMESTAMP );
	                else row.addColumn( rsmd.getColumnLabel( i ) , timestamp , Types.TIMESTAMP );
	                break;
	            }
	            case Types.CLOB:{
	                // The CLOB is fetched by column label rather than index. A null CLOB is
	                // stored as null under CLOB.
	                Clob rd = rs.getClob( rsmd.getColumnLabel(i) );
	                if( rs.wasNull() ) row.addColumn( rsmd.getColumnLabel( i ) , null , Types.CLOB );
	                else{
	                    StringBuffer sb = new StringBuffer();
	                    // A null Clob that wasNull did not report is stored as an empty VARCHAR
	                    // string, not as CLOB.
	                    if( rd == null ) row.addColumn( rsmd.getColumnLabel( i ) , "" , Types.VARCHAR );
	                    else{
                            Reader reader = rd.getCharacterStream();
                            char[] buf = new char[1024];
                            int readcnt;
                            // Reads in 1024-char chunks until -1, appending only the count
                            // actually read each time.
                            while( (readcnt=reader.read(buf,0,1024)) != -1 )
                                sb.append( buf , 0 , readcnt );
                            if( reader != null ) reader.close();
		                    row.addColumn( rsmd.getColumnLabel( i ) , sb.toString() , Types.CLOB );
	                    }
	                }
	                break;
	            }
	            // Other types, such as numbers, are stored as String.valueOf of the driver's
	            // object under VARCHAR.
	            default:{ // String
	                Object obj = rs.getObject( i );
	                if( rs.wasNull() ) row.addColumn( rsmd.getColumnLabel( i ) , null , Types.VARCHAR );
	                else row.addColumn( rsmd.getColumnLabel( i ) , String.valueOf(obj) , Types.VARCHAR );
	                break;
	            }
	        }
	    }
        catch( SQLException se ){
        	Log.debug("[SQLException] RowSetFactory.addColumn()...");
        	Log.debug("-->"+se);
            throw se;
        }
        catch(IOException ioe){
        	Log.debug("[IOException] RowSetFactory.addColumn()...");
        	ioe.printStackTrace();
        	Log.debug("-->"+ioe);

        	throw new IOException();
        }
    }

    /**
     * Reads parameter i with the type j given by the caller and stores it under its index as text,
     * e.g. i = 3 gives column "3"; CLOB has no case here and takes the default string conversion.
     */
    public static void addColumn( Row row , CallableStatement cstmt , int i , int j ) throws SQLException{
            // cstmt 의 Column type을 가져올 수 없음.
            switch( j ){
                case Types.LONGVARCHAR: // String
                case Types.VARCHAR:
                case Types.CHAR:{
                    String s = cstmt.getString( i );
                    if( cstmt.wasNull() ) row.addColumn( ""+i , null , Types.VARCHAR );
                    else row.addColumn( ""+i , s , Types.VARCHAR );
                    break;
                }
                case Types.TIME:
                case Types.TIMESTAMP:
                case Types.DATE:{ // Timestamp
                    Timestamp timestamp = cstmt.getTimestamp( i );
                    if( cstmt.wasNull() ) row.addColumn( ""+i , null , Types.TIMESTAMP );
                    else row.addColumn( ""+i , timestamp , Types.TIMESTAMP );
                    break;
                }
                default:{ // String
                    Object obj = cstmt.getObject( i );
                    if( cstmt.wasNull() ) row.addColumn( ""+i , null , Types.VARCHAR );
                    else row.addColumn( ""+i , String.valueOf(obj) , Types.VARCHAR );
                    break;
                }
            }
    }


    /**
     * Turns each character back into a byte with 8859_1 and decodes those bytes with chartSet. A
     * null or "8859_1" charset returns the input unchanged, a null string otherwise returns null,
     * and an unsupported charset falls back to a copy of the input.
     */
    public static String encode(String strName,String chartSet){
		String rst = null;
		if(chartSet!=null&&!"8859_1".equals(chartSet)){
			if(strName==null) return null;
	
			try {
				rst = new String(strName.getBytes("8859_1"),chartSet);
			} catch (Exception ue) {
				rst = new String(strName);
			}
			return rst;
		}else{
			return strName;
		}
	}
}
