/*
 * Holds one collected table's IDs, primary key and column mappings, all read from properties whose
 * keys start with the table name. The constructor reads the IDs, then setColumns scans every
 * property key and files matching ones into COLUMNS and, with isDivide, also into the MP, ME, BP
 * and RULE maps.
 */
package elletia.beans.collection;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * 수집 대상 테이블의 설정 정보
 *<p> 
 */
public class CollectionTable {
	public String name = null;
	public String categoryID = null;
	public String entryID = null;
	public String processID = null;
	public String pkColumn = null;
	public String userID = null;
	//속성별 컬럼
	public HashMap COLUMNS = new HashMap();
	//기본속성 컬럼
	public HashMap MPCOLUMNS = new HashMap();
	//검색속성 컬럼
	public HashMap MECOLUMNS = new HashMap();
	//관리속성 컬럼
	public HashMap BPCOLUMNS = new HashMap();	
	//추출속성 컬럼
	public HashMap RULECOLUMNS = new HashMap();
	
	/**
	 * For name "T" the keys read are T_CATEGORY_ID, T_ENTRY_TEMPLATE_ID, T_PROCESS_ID,
	 * T_PRIMARY_KEY and T_USER_ID; missing ones stay null.
	 */
	CollectionTable(String name,Properties pro,boolean isDivide){
		
		this.name = name;
		
		this.categoryID = pro.getProperty(name+"_CATEGORY_ID");
		this.entryID = pro.getProperty(name+"_ENTRY_TEMPLATE_ID");
		this.processID = pro.getProperty(name+"_PROCESS_ID");
		this.pkColumn = pro.getProperty(name+"_PRIMARY_KEY");
		this.userID = pro.getProperty(name+"_USER_ID");
		setColumns(pro,isDivide);
	}

   /**
	* 테이블의 컬럼 설정을 속성 구분별로 해시맵에 저장한다.
	*
	*/
	public void setColumns(Properties pro,boolean isDivide){
		
		if(pro!=null){
			Enumeration e = pro.propertyNames();
							
			while(e.hasMoreElements()){
				String referenceColumn = (String)e.nextElement();
				
				// These branches exclude each other but not the COLUMNS check below, so a divided
				// column is stored in two maps.
				if(isDivide){
					//기본속성 컬럼---------------------------------------------
					if(referenceColumn.startsWith(name+"_"+"COLUMN_MP_")){
						// The offset of name length plus 8 drops the name and "_COLUMN_", so for
						// name "T" the key "T_COLUMN_MP_TITLE" is stored as "MP_TITLE", keeping
						// its group prefix.
						MPCOLUMNS.put(referenceColumn.substring((name.length()+8)),
										pro.getProperty(referenceColumn)
						);
					}
					//검색속성 컬럼---------------------------------------------
					else if(referenceColumn.startsWith(name+"_"+"COLUMN_ME_")){
						MECOLUMNS.put(referenceColumn.substring((name.length()+8)),
										pro.getProperty(referenceColumn)
						);
					}
					//관리속성 컬럼---------------------------------------------
					else if(referenceColumn.startsWith(name+"_"+"COLUMN_BP_")){
						BPCOLUMNS.put(referenceColumn.substring((name.length()+8)),
										pro.getProperty(referenceColumn)
						);
					}
					//추출속성 컬럼---------------------------------------------
					else if(referenceColumn.startsWith(name+"_"+"RULE_")){
						// The map key is the property name with its first name-length-plus-14
						// characters removed.
						RULECOLUMNS.put(referenceColumn.substring((name.length()+14)),
										pro.getProperty(referenceColumn)
						);
					}
				}				
				
				// Runs whatever isDivide is; CollectionExternalMonitorTask.doCollection uses these
				// keys as the remote column names it reads.
				if(referenceColumn.startsWith(name+"_"+"COLUMN_")){
					this.COLUMNS.put(referenceColumn.substring((name.length()+8)),
									pro.getProperty(referenceColumn)
					);
				}
			}
		}
	}
	
}
