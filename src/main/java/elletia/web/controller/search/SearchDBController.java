package elletia.web.controller.search;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.web.controller.ElletiaController;

/** 
 * 컨텐트 데이터 타입별 리스트 가져오기와 
 * 리스트에서 삭제된 데이터들을 배제하는 작업 클래스
 */
public abstract class SearchDBController extends ElletiaController {		
	boolean isWorking = true;

	public SearchDBController() {
		super();
		tableName = "CONTENT_DATA";
	}
	
	/**
	 * 가져온 데이터 리스트에서 upDownCnt가 0보다 큰, 즉 삭제된 데이터들을 제외하는 작업
	 */
	public abstract void process(String fullPath, Hashtable params);
	
	/**
	 * 사이트별로 테이블을 만드는 메소드
	 * table 상태를 미리 살펴본 후에 동작한다.
	 * @param siteID
	 * @param tableName
	 */
	public abstract void batchSite(String siteID, String tableName);
	
	/**
	 * Chooses the implementation by metadata DB vendor: "MSSQL" gives the MS version, and any
	 * other value, including null, gives the Oracle version.
	 */
	public static SearchDBController getInstance(){
			String dbVendor = (String) Request.request(Request.SYSTEM, "METADATA_DB_VENDOR", new Hashtable());
			System.out.println(dbVendor);
			if("MSSQL".equals(dbVendor)){
				return new MS_SearchDBController();
			}else{
				return new ORACLE_SearchDBController();
			}
	}
}
