package elletia.beans.repository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <strong>DB 데이터 추가 모듈</strong>
 *  DB에 Data를 추가한다.
 * @see elletia.beans.repository.Query
 */
public class Insert implements RequestReference {

	public static final Object insert(String table, Hashtable data, String primaryKey) {
		return insert(table, data, primaryKey, null, "");
	}

	public static final Object insert(String table, Hashtable data, String primaryKey, String dsName) {
		return insert(table, data, primaryKey, null, dsName);
	}

	public static final Object insert(String table, Hashtable data, String primaryKey, Connection conn) {
		return insert(table, data, primaryKey, conn, "");
	}
	
	/**
	 * DB의 Table에 해당 Data를 추가한다.
	 * @param table Insert의 타겟이 되는 Entity(Table)
	 * @param data Insert의 대상이 되는 Data
	 * @param primaryKey Entity의 Primary Key(LOB Data를 추가 할 때 사용)
	 * @param conn 트랜잭션 처리를 위한  Connection
	 * @param dsName 연결 풀명(비어 있으면 기본 Data Source 사용)
	 * @return Query 수행 결과
	 */
	public static final Object insert(String table, Hashtable data, String primaryKey, Connection conn, String dsName) {

		ArrayList clobColumns = (ArrayList) data.remove("_CLOB_COLUMNS");

		StringBuffer insert = new StringBuffer("INSERT INTO ");
		insert.append(table);
		insert.append(" (");
		StringBuffer values = new StringBuffer(") VALUES (");
		
		ArrayList list = new ArrayList();
		Hashtable clobValues = new Hashtable();
		
		// Primary Key 값이 있으면 CLOB 처리에 필요한 Table 및 Key 정보를 clobValues에 담는다.
		if (primaryKey != null && data.get(primaryKey) != null) {
			clobValues.put("_PK", primaryKey);
			clobValues.put("_TABLE", table);
			
			clobValues.put(primaryKey, data.get(primaryKey));
		}

		String DB_VENDOR = (String) Request.request(SYSTEM, "METADATA_DB_VENDOR", null);
		String COLUMN_TYPE = "";

		boolean isFirst = true;

		Enumeration e = data.keys();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			
			String value = (String)data.get(key);
	
			if (isFirst) {
			} else {
				insert.append(", ");
				values.append(", ");
			}
			
			if (clobColumns != null && clobColumns.contains(key)) {
				insert.append(key);					
				values.append("empty_clob()");
				clobValues.put(key, value);
			} else {			
				if (DB_VENDOR.equals("SYBASE")) {
					COLUMN_TYPE = Request.COLUMN_TYPE_LIST.getProperty(table + "." + key);
						
					insert.append(key);
						
					values.append("?");
						
					if (COLUMN_TYPE == null || COLUMN_TYPE.equals("")) {
						COLUMN_TYPE = "VARCHAR";
					}
						
					if (COLUMN_TYPE.equals("INT")) {
						list.add(new Integer(Integer.parseInt(value)));
					} else if (COLUMN_TYPE.equals("NUMERIC")) {
						list.add(new Long(Long.parseLong(value)));
					} else {
						list.add(value);
					}
				} else {
					insert.append(key);
					values.append("?");			
					list.add(value);
				}
			}

			isFirst = false;

		}

		values.append(")");
		insert.append(values.toString());
		
		if (conn != null) {
			// 트랜잭션 처리된 Connection이 있을때(우선)
			return Query.query(insert.toString(), list, clobValues, conn, dsName);
		} 
		return Query.query(insert.toString(), list, clobValues, dsName);
	}

}
