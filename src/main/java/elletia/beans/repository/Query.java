package elletia.beans.repository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;

/**
 * <strong>쿼리를  수행하는 모듈</strong>
 *	 Search 객체를 이용하여 Query를 수행한다.
 */

public class Query {
	
	final static String defalutDsName = (String) Request.request(Request.SYSTEM, "DATA_SOURCE", null);

	public static final RowSet query(String query) {
		return query(query, new ArrayList(), "");
	}

	public static final RowSet query(String query, String dsName) {
		return query(query, new ArrayList(), dsName);
	}

	public static final RowSet query(String dbVendor, String query, Hashtable param) {
		return query(dbVendor, query, param, "");
	}

	public static final RowSet query(String dbVendor, String query, Hashtable param, String dsName) {

		RowSet rs = null;
		ArrayList parameters = new ArrayList();

		if (query == null) {
			return null;
		}

		if (param != null) {
			parameters = (ArrayList) param.get("PARAM");
		}

		if (dbVendor != null && dbVendor.equals("MSSQL")) {
			rs = MSSQLQuery.query(query, parameters, dsName);
		} else if (dbVendor != null && dbVendor.equals("SYBASE")) {
			rs = SYSQLQuery.query(query, parameters, dsName);
		} else if (dbVendor != null && dbVendor.equals("MYSQL")) {
			Object o = null;
			if(query.indexOf("#LIMIT") >= 0) {
				String beginNum = "";
				String endNum = "";
				o = parameters.remove(parameters.size() - 2);
				if(o instanceof Integer) {
					beginNum = Integer.toString(((Integer)o).intValue() - 1);
					endNum = Integer.toString(((Integer)parameters.remove(parameters.size() - 1)).intValue() - 1);
				} else {
					beginNum = Integer.toString(Integer.parseInt((String)o) - 1);
					endNum = Integer.toString(Integer.parseInt((String)parameters.remove(parameters.size() - 1)) - 1);
				}
				if(Integer.parseInt(beginNum) < 0) {
					beginNum = "0";
				}
				String perPage = Integer.toString(Integer.parseInt(endNum)- Integer.parseInt(beginNum) + 1);
				
				query = query.replaceAll("#LIMIT", "LIMIT " +  beginNum + ", " + perPage + " ");
			}
			rs = MYSQLQuery.query(query, parameters, dsName);
		} else {
			rs = ORACLEQuery.query(query, parameters, dsName);
		}

		return rs;

	}

	public static final RowSet query(String dbVendor, String query, Hashtable param, Connection conn) {
		return query(dbVendor, query, param, conn, "");
	}
	
	public static final RowSet query(String dbVendor, String query, Hashtable param, Connection conn, String dsName) {
		
		RowSet rs = null;
		ArrayList parameters = new ArrayList();

		if (query == null) {
			return null;
		}

		if (param != null) {
			parameters = (ArrayList) param.get("PARAM");
		}

		if (dbVendor != null && dbVendor.equals("MSSQL")) {
			rs = MSSQLQuery.query(query, parameters, conn, dsName);
		} else if (dbVendor != null && dbVendor.equals("SYBASE")) {
			rs = SYSQLQuery.query(query, parameters, conn, dsName);
		} else if (dbVendor != null && dbVendor.equals("MYSQL")) {
			Object o = null;
			if(query.indexOf("#LIMIT") >= 0) {
				String beginNum = "";
				String endNum = "";
				o = parameters.remove(parameters.size() - 2);
				if(o instanceof Integer) {
					beginNum = Integer.toString(((Integer)o).intValue() - 1);
					endNum = Integer.toString(((Integer)parameters.remove(parameters.size() - 1)).intValue() - 1);
				} else {
					beginNum = Integer.toString(Integer.parseInt((String)o) - 1);
					endNum = Integer.toString(Integer.parseInt((String)parameters.remove(parameters.size() - 1)) - 1);
				}
				if(Integer.parseInt(beginNum) < 0) {
					beginNum = "0";
				}
				String perPage = Integer.toString(Integer.parseInt(endNum)- Integer.parseInt(beginNum) + 1);
				
				query = query.replaceAll("#LIMIT", "LIMIT " +  beginNum + ", " + perPage + " ");
			}
			rs = MYSQLQuery.query(query, parameters, conn, dsName);
		} else {
			rs = ORACLEQuery.query(query, parameters, conn, dsName);
		}

		return rs;

	}

	/**
	 * 주어진 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @return Query 수행 결과 Row들
	 */
	protected static RowSet query(String query, ArrayList parameters) {
		return query(query, parameters, "");
	}

	/**
	 * 주어진 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @param dsName 연결 풀명(비어 있으면 기본 Data Source 사용)
	 * @return Query 수행 결과 Row들
	 */
	protected static RowSet query(String query, ArrayList parameters, String dsName) {

		if (query == null) {
			return null;
		}
		
		Search search = new SearchImpl();
		search.setStatement(query);

		if (dsName == null || dsName.equals("") || dsName.equals("null")) {
			dsName = defalutDsName;
		}

		search.setPoolName(dsName);		

		if (parameters != null && parameters.size() > 0) {
			for (int i =0; i < parameters.size(); i++) {
				search.addParameter(parameters.get(i));
			}
		}

		return SearchManager.search(search);
	}

	/**
	 * 주어진 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @param conn 트랜잭션 처리를 위한  Connection
	 * @return Query 수행 결과 Row들
	 */
	protected static RowSet query(String query, ArrayList parameters, Connection conn) {
		return query(query, parameters, conn, "");
	}

	/**
	 * 주어진 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @param conn 트랜잭션 처리를 위한  Connection
	 * @param dsName 연결 풀명(비어 있으면 기본 Data Source 사용)
	 * @return Query 수행 결과 Row들
	 */
	protected static RowSet query(String query, ArrayList parameters, Connection conn, String dsName) {

		RowSet rs = null;

		if (query == null) {
			return null;
		}
		
		Search search = new SearchImpl();
		search.setStatement(query);

		if (dsName == null || dsName.equals("") || dsName.equals("null")) {
			dsName = defalutDsName;
		}

		search.setPoolName(dsName);		

		if (parameters != null && parameters.size() > 0) {
			for (int i =0; i < parameters.size(); i++) {
				search.addParameter(parameters.get(i));
			}
		}

		if (conn != null) {
			// 트랜잭션 처리된 Connection이 있을때
			rs = SearchManager.search(search, conn);
		} else {
			rs = SearchManager.search(search);
		}

		return rs;
	}

	/**
	 * LOB Column 정보와 함께 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @param clobColumns LOB Column 정보
	 * @return Query 수행 결과
	 */
	protected static RowSet query(String query, ArrayList parameters, Hashtable clobColumns) {
		return query(query, parameters, clobColumns, "");
	}

	/**
	 * LOB Column 정보와 함께 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @param clobColumns LOB Column을 가진 Column의 목록(INSERT의 경우 Entity(Table), Column,
	 * 				PrimaryKeyName, PrimaryKey)
	 * @param dsName 연결 풀명(비어 있으면 기본 Data Source 사용)
	 * @return Query 수행 결과
	 */
	protected static RowSet query(String query, ArrayList parameters, Hashtable clobColumns, String dsName) {

		if (query == null) {
			return null;
		}
		
		Search search = new SearchImpl();
		search.setStatement(query);
		search.setClobColumns(clobColumns);

		if (dsName == null || dsName.equals("") || dsName.equals("null")) {
			dsName = defalutDsName;
		}

		search.setPoolName(dsName);		

		if (parameters != null && parameters.size() > 0) {
			for (int i =0; i < parameters.size(); i++) {
				search.addParameter(parameters.get(i));
			}
		}

		return SearchManager.search(search);
	}

	/**
	 * LOB Column 정보와 함께 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @param clobColumns LOB Column을 가진 Column의 목록(INSERT의 경우 Entity(Table), Column,
	 * 				PrimaryKeyName, PrimaryKey)
	 * @param conn 트랜잭션 처리를 위한  Connection
	 * @return Query 수행 결과
	 */
	protected static RowSet query(String query, ArrayList parameters, Hashtable clobColumns, Connection conn) {
		return query(query, parameters, clobColumns, conn, "");
	}

	/**
	 * LOB Column 정보와 함께 Query를 수행한다.
	 * @param query 수행할 Query
	 * @param parameters Query의 바인딩 파라미터
	 * @param clobColumns LOB Column을 가진 Column의 목록(INSERT의 경우 Entity(Table), Column,
	 * 				PrimaryKeyName, PrimaryKey)
	 * @param conn 트랜잭션 처리를 위한  Connection
	 * @param dsName 연결 풀명(비어 있으면 기본 Data Source 사용)
	 * @return Query 수행 결과
	 */
	protected static RowSet query(String query, ArrayList parameters, Hashtable clobColumns, Connection conn, String dsName) {

		if (query == null) {
			return null;
		}
		
		Search search = new SearchImpl();
		search.setStatement(query);
		search.setClobColumns(clobColumns);

		if (dsName == null || dsName.equals("") || dsName.equals("null")) {
			dsName = defalutDsName;
		}

		search.setPoolName(dsName);		

		if (parameters != null && parameters.size() > 0) {
			for (int i =0; i < parameters.size(); i++) {
				search.addParameter(parameters.get(i));
			}
		}

		return SearchManager.search(search, conn);
	}
	
	public static final Object query(String queryName, ArrayList params, Properties queryList) {
		
		String query = queryList.getProperty(queryName);
	
		return query(query, params);
	}
	
	/**
	 * DB Vendor별 Query 클래스의 GENERALSEARCH 또는 JOINSEARCH를 호출한다.
	 * @param dbVendor - DB Vendor명
	 * @param data - 쿼리에 필요한 파라미터, dsName을 포함하고 있다
	 * @param type - SEARCH TYPE {GENERALSEARCH or JOINSEARCH}
	 */
	public static final Object query(String dbVendor, Hashtable data, String type) {
		
		Object result;
		
		if ( dbVendor != null && dbVendor.equals("MSSQL")) {
			result = MSSQLQuery.query(data, type);
		} else if ( dbVendor != null && dbVendor.equals("SYBASE")) {
			result = SYSQLQuery.query(data, type);
		} else if ( dbVendor != null && dbVendor.equals("MYSQL")) {
			result = MYSQLQuery.query(data, type);
		} else {
			result = ORACLEQuery.query(data, type);
		}
		
		return result;
	}
	
	public static final Integer getSeqInt(String query) {
		RowSet rs = Query.query(query);
		Row row = rs.getRow(0);
		
		return new Integer(row.getInt("MAX_CNT"));
	}
}
