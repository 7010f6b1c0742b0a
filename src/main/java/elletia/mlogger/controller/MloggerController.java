package elletia.mlogger.controller;

import java.util.Hashtable;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

/**
 * Weblog Mananger server<br>
 */
public class MloggerController implements RequestReference, DeployConstants{

	//Depend Table Names
	public static final String		WEBLOG_APPOINTMENT_TABLE	= 	"WEBLOG_APPOINT";

	//Table Name
	protected String								tableName;

	//Data source
	private  static final String				dsName				= 	"";

	public RowSet select(Hashtable params){
		// Writes DS_NAME into the caller's map, so params is changed by the call. A null map
		// throws a NullPointerException.
		params.put("DS_NAME", dsName);
		return (RowSet)Request.request(SELECT, tableName ,params);
	}

	public String insert(Hashtable params){
		params.put("DS_NAME", dsName);
		return (String)Request.request(INSERT, tableName, params);
	}

	public void delete(Hashtable params){
		params.put("DS_NAME", dsName);
		Request.request(DELETE, tableName, params);
	}

	public void update(Hashtable params){
		params.put("DS_NAME", dsName);
		Request.request(UPDATE, tableName, params);
	}

	/**
	 * Requests the record count of the table; the result is not used and 0 is returned.
	 *
	 * @param		Hashtable params
	 * @return		int 0
	 */
	public int selectCount(Hashtable params){
		// TABLE_COUNT stays in the caller's map afterwards, so reusing params for select carries
		// the flag along.
		params.put("TABLE_COUNT", "TRUE");
		RowSet result = (RowSet)Request.request(SELECT, tableName, params);
		return 0;
	}

	/**
	 *
	 * 설정된 언어를 얻을때 사용하는 함수
	 *
	 * @return		String language
	 */
	public String getLanguage(){
		String		language = "KOREA";
		Hashtable	params	= new Hashtable();
		// The "KOREA" default is replaced by whatever the request returns, null included.
		language = (String)Request.request(SYSTEM, "LANGUAGE", params);
		return language;
	}

	public String getWeblog(){
		Hashtable	params	= new Hashtable();
		return (String)Request.request(SYSTEM, "USE_MLOGGER", params);	
	}
}
