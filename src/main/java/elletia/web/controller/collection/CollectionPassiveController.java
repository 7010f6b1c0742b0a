/*
 * Lists, counts, reads, updates and deletes rows of one collection table by passing query names
 * and parameter maps to Request.request. The constructor fixes that table as the first entry of
 * the collection monitor's CollectionInfo, and every method works against it. selectList needs a
 * TOTAL_COUNT in its params to clamp paging; getNumberOfCollectList counts rows using the same
 * STATUS default and the same "N" value. execute loads each listed collection row and hands it to
 * CollectionController.execute. collectFile pulls files for a row set over FTP, using server
 * settings from the same CollectionInfo.
 */
package elletia.web.controller.collection;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import elletia.beans.collection.CollectionInfo;
import elletia.beans.collection.CollectionTable;
import elletia.beans.ftp.FtpClient;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

/**
 * QUERY, SELECT, UPDATE and DELETE are used unqualified and come from the RequestReference
 * interface.
 */
public class CollectionPassiveController implements RequestReference {
	CollectionInfo collectionInfo = null;
	CollectionController collectionController = null;
	CollectionTable table = null;
	
	public CollectionPassiveController(){
		collectionController = new CollectionController();
		collectionInfo = Request.getCollectionMonitor().collectionInfo;
		// Throws if the monitor holds no collection tables, since index 0 is read without a check.
		table = collectionInfo.getCollectionTables()[0];
		
	}
	/**
	 * Returns null when any step fails, for example when CURPAGE, PERPAGE or TOTAL_COUNT is
	 * missing or not numeric, or PERPAGE is 0.
	 */
	public RowSet selectList(Hashtable params){
		RowSet rs = null;
		ArrayList paramList = new ArrayList();
		
		try{
			try{
				
				  // Positional parameters are added in a fixed order: STATUS (default "R"), "N",
				  // the optional ID, then the upper row bound and the lower offset. The named
				  // query must expect exactly this order.
				  if(params.get("STATUS")!=null){
						paramList.add(params.get("STATUS")); //STATUS		
					}else{
						paramList.add("R"); //STATUS
					}
				  paramList.add("N"); 
				  String sortColumn = (String)params.get("SORTCOLUMN"); 
				  String sortType = (String) params.get("SORTYPE"); 
				  String id = (String)params.get("ID");
				  String type = (String)params.get("TYPE");
				  
				  int cpage = Integer.parseInt((String)params.get("CURPAGE"));
				  int ppage = Integer.parseInt((String)params.get("PERPAGE"));
				  
				  int totalCount = Integer.parseInt((String) params.get("TOTAL_COUNT"));
				  // Example: TOTAL_COUNT 25 and PERPAGE 10 give a=2 and b=5, so a requested page 5
				  // is cut to 3. With 20 rows, a=2 and b=0, so page 4 becomes 2. With 5 or 0 rows,
				  // any page other than 1 becomes 1.
				  int a = totalCount/ppage;
				  int b = totalCount%ppage;
				  
				  // clamp the requested page to the last available page
				  if(totalCount < ppage && cpage != 1){
				  	cpage = 1;
				  }else if(a >= 1 && b == 0 && a  < cpage){
				  	cpage = a;
				  }else if(a >= 1 && b != 0 && a + 1 <  cpage){
				  	cpage = a+1;
				  }
				  
				  // For page 3 with 10 per page, the offset is "20" and the upper bound is "30".
				  // Both are passed as strings, the bound first.
				  String cpageCount = String.valueOf((cpage-1) * ppage );
				  String npageCount = String.valueOf( (cpage * ppage) );
				  
				  String queryCmd = new StringBuilder("SELECT_").append(table.name).append("_LIST").toString();
				  if(sortColumn != null && sortType != null){
					  // Sort column and type are trimmed and built into the query name. Table FOO
					  // sorted by NAME ASC uses SELECT_FOO_LIST_NAME_ASC, so each combination
					  // needs a query of that name.
					  queryCmd = new StringBuilder("SELECT_").append(table.name).append("_LIST_").append(sortColumn.trim()).append("_").append(sortType.trim()).toString();
				  }
				  // A missing TYPE or a TYPE of ROOT keeps the name and adds no ID. Otherwise the
				  // TYPE is appended and the ID goes in as the third positional value, ahead of
				  // the paging values.
				  if(type != null && id != null && !type.equals("ROOT")){
					  queryCmd = new StringBuilder(queryCmd).append("_").append(type).toString();
					  paramList.add(id); //SELECT ID
				  }
				  paramList.add(npageCount);
				  paramList.add(cpageCount);
				  Hashtable data = new Hashtable();
				  data.put("PARAM", paramList);
				  rs = (RowSet)Request.request(QUERY, queryCmd, data);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Throwable e){
		}
	    return rs;
	}
	/**
	 * Returns the CNT column of the first result row, or 0 when there is no row or any step
	 * throws.
	 */
	public int getNumberOfCollectList( Hashtable param){
		Hashtable data = new Hashtable();
		RowSet rs = null;
		int count = 0;
		try{
			try{
				
				data.put("_COLUMNS", "COUNT(*) CNT");
				
				if(param.get("STATUS")!=null){
					data.put("STATUS", param.get("STATUS"));		
				}else{
					data.put("STATUS", "R"); 
				}
				
				data.put("AUTO_YN", "N");
				
				rs = (RowSet)Request.request(SELECT, table.name, data);
				
				if(rs!=null && rs.size() > 0){
					count = Integer.parseInt(rs.getRow(0).getString("CNT"));
				}
				
				
			}catch(Exception e){
				count = 0;
				e.printStackTrace();
				
			}
		}catch(Throwable e){
		}
		return count;
	}
	/**
	 * Each entry of list is a collection ID. The row loaded for it is passed with the category,
	 * presentation list and optional process and list-type values, and IDs whose select returns
	 * null are skipped. The same Hashtable is cleared and refilled on each pass. Because Hashtable
	 * rejects null values, categoryID and presentationList must be non-null.
	 */
	public void execute(String categoryID, ArrayList list, String processID, Hashtable listTypeOuterValue, String[] presentationList ){
		if(list != null){
			Hashtable param = new Hashtable();
			for(int i = 0; i <  list.size(); i++){
				
				param.clear();
				param.put("COLLECTION_ID", (String)list.get(i));
				
				RowSet rowSet = (RowSet)Request.request(SELECT, table.name, param);
				
				param.clear();
				param.put("CATEGORY_ID", categoryID);
				param.put("PRESENTATION_LIST", presentationList);
				if( processID!=null ){
					param.put("PROCESS_ID", processID);
				}
				if( listTypeOuterValue!=null){
					param.put("LIST_TYPE_OUTTER_VALUE", listTypeOuterValue); //LIST처리용
				}
				if(rowSet != null){
					collectionController.execute(table, rowSet, param);					
				}			
			}
		}
	}
	/**
	 * Copies only keys that are mapped table columns and have a value in data, then keys the
	 * update by COLLECTION_ID. data must carry COLLECTION_ID, because Hashtable rejects a null
	 * value. A null data map does nothing.
	 */
	public void update(Hashtable data){
		Hashtable param = new Hashtable();
		if(data != null){
			Iterator i = table.COLUMNS.keySet().iterator();				
			while(i.hasNext()) {
				String key = (String)i.next();		

				if(table.COLUMNS.get(key) != null && data.get(key) != null){
					param.put(key, data.get(key));
				}
			}
			param.put("COLLECTION_ID",  data.get("COLLECTION_ID"));
			Request.request(UPDATE, table.name, param);
		}
	}
	/**
	 * Runs SELECT_<table> with collectionID as its only positional value, and maps the table
	 * columns that have a non-null value in the first row. When no row comes back, the returned
	 * map still holds the PARAM entry built for the query.
	 */
	public Hashtable selectMetadata(String collectionID){
		Hashtable param = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(collectionID);
		param.put("PARAM", list);
		RowSet rowSet = (RowSet)Request.request(QUERY, new StringBuilder("SELECT_").append(table.name).toString(), param);
		
		if(rowSet != null && rowSet.size() > 0){
			param.clear();
			Iterator i = table.COLUMNS.keySet().iterator();				
			while(i.hasNext()) {
				String key = (String)i.next();		
				if(table.COLUMNS.get(key) != null && rowSet.getRow(0).getString(key) != null){
					param.put(key, rowSet.getRow(0).getString(key));	
				}				
			}
			return param;
		}else{
			return param;
		}
	}
	/**
	 * Uses the table argument, not the field of the same name. When the connection fails, it
	 * prints a message and returns without transferring anything.
	 */
	public void collectFile (RowSet rowSet, CollectionTable table){
		String ip = collectionInfo.fileServerIP;
		String user = collectionInfo.fileServerUser;
		String password = collectionInfo.fileServerPass;
		String homeDir = collectionInfo.fileServerhomeDir;
		int port = collectionInfo.fileServerPort;
		
		FtpClient ftpClient = new FtpClient(ip, user, password, homeDir, port);
		
		if(!ftpClient.connect()){
			System.out.println("Ftp server [" + ip + "] connect Fail !!");
			return;
		}
		
		ftpClient.receiveFile(rowSet, table);
		ftpClient.disconnect();
	}
	public void deleteCollectionData(Hashtable param){
		Request.request(DELETE, table.name, param);
	}
	
}
