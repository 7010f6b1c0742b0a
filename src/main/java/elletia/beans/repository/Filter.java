/*
 * Copies parameter entries between Hashtables, renaming keys along the way.
 */
package elletia.beans.repository;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
* 파라미터의 키 변환 등 데이터를 필터링하는 유틸리티 클래스
*/
public final class Filter implements RequestReference {

	/**
	 * Builds a fresh table and leaves params unchanged. Each key is looked up in dataMap and its
	 * value stored under the mapped name, or under the original key when no mapping exists:
	 * dataMap {id=USER_ID} with params {id=7, age=30} gives {USER_ID=7, age=30}. If two keys map
	 * to the same name, which value survives depends on Hashtable enumeration order.
	 */
	public static final Hashtable convertKeys(Properties dataMap, Hashtable params, boolean flag) {

		Hashtable result = new Hashtable();
		
		Enumeration e = params.keys();
		while (e.hasMoreElements()) {
			String attribute = (String) e.nextElement();
			String dest = dataMap.getProperty(attribute);
			if (dest == null) {
				dest = attribute;
			}
			
			result.put(dest, params.get(attribute));
		}
		
		return result;
	}
	
	public static final Hashtable getBaseData(int target, Hashtable data) {

		Hashtable hash = new Hashtable();
		String[][] keys = null;
		
		return hash;
	}

	private static final void filter(Hashtable src, Hashtable dest, String src_key, String dest_key) {
		Object value = src.get(src_key);
		if (value != null) {
			if (dest_key != null) {
				dest.put(dest_key, value);
			}
		}
	}
	
	public static final String getIDColName(int target) {
		return null;
	}
	
	private static final void move(Hashtable src, Hashtable dest, String key) {
		Object value = src.remove(key);
		if (value != null) {
			dest.put(key, value);
		}
	}

	private static final void copy(Hashtable src, Hashtable dest, String key) {
		Object value = src.get(key);
		if (value != null) {
			dest.put(key, value);
		} else {
			dest.put(key, key);
		}
	}

}
