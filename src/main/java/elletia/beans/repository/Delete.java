package elletia.beans.repository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <strong>DB 데이터 삭제 모듈</strong>
 *  DB에서 Data를 삭제함.
 * @see elletia.beans.repository.Query
 */
public class Delete implements RequestReference {

	public static final void delete(String table, Hashtable data) {
		delete(table, data, null, "");
	}
	
	public static final void delete(String table, Hashtable data, String dsName) {
		delete(table, data, null, dsName);
	}
	
	public static final void delete(String table, Hashtable data, Connection conn) {
		delete(table, data, conn, "");
	}
	
	/**
	 * data 해당하는 값을 table에서 delete한다.
	 * @param table Delete의 타겟이 되는 Entity(Table)
	 * @param data Delete의 대상이 되는 Data
	 * @param conn 트랜잭션 처리를 위한  Connection
	 * @param dsName 연결 풀명(비어 있으면 기본 Data Source 사용)
	 */
	public static final void delete(String table, Hashtable data, Connection conn, String dsName) {

		StringBuffer delete = new StringBuffer("DELETE FROM ");
		delete.append(table);

		ArrayList list = null;
		
		list = new ArrayList();
		
		String DB_VENDOR = (String) Request.request(SYSTEM, "METADATA_DB_VENDOR", null);
		String COLUMN_TYPE = "";
		boolean hasFirst = false;

		if (!data.isEmpty()) {
			delete.append(" WHERE ");
			
			Enumeration e = data.keys();
			
			while (e.hasMoreElements()) {
				
				String key = (String) e.nextElement();
				
				String value = (String)data.get(key);
				
				if (hasFirst) {
					delete.append(" AND ");
				}
			
				if (DB_VENDOR.equals("SYBASE")) {
					COLUMN_TYPE = Request.COLUMN_TYPE_LIST.getProperty(table + "." + key);
				
					delete.append(key);
					delete.append("=?");
					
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
					delete.append(key);
					delete.append("=?");
					
					list.add(value);
				}

				hasFirst = true;
			}
		}
			
		if (conn != null) {
			// 트랜잭션 처리된 Connection이 있을때(우선)
			Query.query(delete.toString(), list, conn, dsName);
		} else {
			Query.query(delete.toString(), list, dsName);
		}

	}
}
