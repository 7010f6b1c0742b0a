/*
 * Turns one properties file into settings for remote hosts, collected tables and an FTP file
 * server. The constructor loads the file once, builds a CollectionHost for each index below
 * HOST_COUNT and a CollectionTable for each index below TABLE_COUNT, and the monitor tasks read
 * both arrays through the getters.
 */
package elletia.beans.collection;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

 /**
 * Collector 설정 정보 관리
 *<p>
 * 설정 파일에서 원격 DB Host, 수집 테이블, FTP 파일 서버 정보를 읽는다.
 */
public class CollectionInfo {

	CollectionTable[] collectionTable = null;
	CollectionHost[] collectionHost = null;
	
	public String fileServerIP = null;
	public String fileServerUser = null;
	public String fileServerPass = null;
	public String fileServerhomeDir = null;
	public int fileServerPort = 21;
	
	public boolean isWorking = true;
	
	CollectionInfo(String fileName,boolean isDivide){
		
		Properties pro = readProperties(fileName);
		
		// Only the exact value "Y" enables work; an absent key or any other value disables it.
		this.isWorking = 
			pro.getProperty("IS_WORKING")!=null && pro.getProperty("IS_WORKING").equals("Y");
		
		// Remote DB Host 정보를 가져온다.
		if(pro.getProperty("HOST_COUNT")!=null){
			// Without HOST_COUNT the host array stays null, which
			// CollectionExternalMonitorTask.collect treats as nothing to do.
			int hostCount = Integer.parseInt(pro.getProperty("HOST_COUNT"));
			collectionHost = new CollectionHost[hostCount];
			for (int i = 0; i < hostCount; i++) {
				CollectionHost hostInfo = new CollectionHost(i,pro);
				collectionHost[i] = hostInfo;		
			}
		}

		// 수집 테이블 정보를 가져온다.
		int tableCount = Integer.parseInt(pro.getProperty("TABLE_COUNT"));
		// TABLE_COUNT must be present and numeric or parseInt throws; with "2" the tables named by
		// TABLE_NAME_0 and TABLE_NAME_1 are built.
		collectionTable = new CollectionTable[tableCount];	
		for(int i=0; i<tableCount; i++){
			String name = pro.getProperty("TABLE_NAME"+"_"+i);
			CollectionTable table = new CollectionTable(name,pro,isDivide);
			collectionTable[i] = table;				
		}
		
		fileServerIP = pro.getProperty("FTP_FILE_SERVER_IP");
		fileServerUser = pro.getProperty("FTP_FILE_SERVER_USER");
		fileServerPass = pro.getProperty("FTP_FILE_SERVER_PASS");
		fileServerhomeDir = pro.getProperty("FTP_FILE_SERVER_HOME");
		fileServerPort = pro.getProperty("FTP_FILE_SERVER_PORT")!=null ?
				Integer.parseInt(pro.getProperty("FTP_FILE_SERVER_PORT")) : 21;		
		
		pro = null;
	}
	
   /**
	* 설정 파일 리드 
	*
	*/
	public Properties readProperties(String fileName){
		// Stays null when the file cannot be opened or loaded, and the constructor's first
		// getProperty call then throws NullPointerException.
		Properties pro = null;
		try (FileInputStream fin = new FileInputStream(new File(fileName))) {
			pro = new Properties();
			pro.load(fin);
			
		} catch (Exception e) {
			System.out.println("beans.collection.CollectionInfo "+"\"collector.properties\" file Not Found"+ fileName);
		}
		
		return pro;
	}	
	
	public CollectionTable[] getCollectionTables(){
		return this.collectionTable;
	}
	
	public CollectionHost[] getCollectionHosts(){
		return this.collectionHost;
	}
	
}
