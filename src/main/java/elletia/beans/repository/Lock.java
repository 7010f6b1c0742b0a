package elletia.beans.repository;

import java.util.Hashtable;

import elletia.fw.sql.RowSet;

/**
 * <strong>개체(ROW, GROUP) Lock(Check Out) 및 UnLock(Check In) Data 모듈</strong>
 *  DB의 ROW 및 GROUP을 Lock(Check Out) 및 UnLock(Check In)한다.
 * @see elletia.beans.repository.Query
 */
public class Lock implements RequestReference {

	/**
	 * tableName의 params에 해당하는 ROW를 Lock(Check Out)한다.
	 * @param tableName Lock의 대상이 되는 Entity(Table)
	 * @param params Lock의 대상을 파악하기 위한 Data
	 * @return Lock 시도(Check Out)의 성공여부
	 */
	public static final boolean checkout(String tableName, Hashtable params) {
		try {
			RowSet rs = Select.select(tableName, params);
			if (rs != null && rs.size() > 0) {
				// Locking 되어있는것이 존재
				return false;
			} else {
				// Locking 되어있는것이 없음
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 이미 Lock 되었던 ROW만을 UnLock(Check In) 시도한다.
	 * @param tableName UnLock 시도(Check In)의 대상이 되는 Entity(Table)
	 * @param params 대상을 파악하기 위한 Data
	 * @return UnLock 시도(Check In)의 성공여부
	 */
	public static final boolean checkin(String tableName, Hashtable params) {
		String userType = (String) params.remove("USER_TYPE");
		String userId = null;
		
		if (userType != null && 
			(userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN") || userType.equals("SUPER_ADMIN"))) {
			userId = (String) params.remove("USER_ID");
		}
		
		try {
			Delete.delete(tableName, params);
			return true;

		} catch (Exception e) {
			return false;
		}
	}

}
