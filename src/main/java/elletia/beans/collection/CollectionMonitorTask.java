package elletia.beans.collection;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimerTask;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.ftp.FtpClient;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;
import elletia.web.controller.collection.CollectionController;

/**
 * Timer task that passes each configured table's pending rows to the collection controller on
 * every tick.
 */
public class CollectionMonitorTask extends TimerTask implements RequestReference,DeployConstants {

	CollectionController collectionController= null;
	CollectionInfo collectionInfo = null;
	//최대지연 - 24시간
	long MAX_TARDINESS = 1000 * 60 * 60 * 24; 
	
	CollectionMonitorTask(CollectionInfo collectionInfo){
		this.collectionInfo = collectionInfo;
		this.collectionController = new CollectionController();
	}

	/**
     * 메타데이타 대상  컬렉션 작업 시작 Scheduling Calll Method
     */
	public void run() {
		//모니터링 지연시간이 최대지연시간 보다 크면 컬렉션 작업을 수행하지 않는다.
		if((System.currentTimeMillis() - scheduledExecutionTime()) >= this.MAX_TARDINESS){
			System.out.println("[CollectionTask:MAX_TRADINESS(24hours)] 초과 ......");
			return;
		}
		collect();		
	}
	

    /**
     * 메타데이타 대상  컬렉션 작업 시작 Method
     */	
	public void collect(){

		CollectionTable[] tables = this.collectionInfo.getCollectionTables();
		
		for(int i=0;i<tables.length;i++){
			CollectionTable table = tables[i];		
			
			Hashtable params = new Hashtable();
			ArrayList list = new ArrayList();
			// Both status values, 'R' and 'Y', are passed to the list query as its PARAM list.
			list.add("R");
			list.add("Y");
			params.put("PARAM",list);
			RowSet rowSet = (RowSet)Request.request(QUERY,"SELECT_"+table.name+"_LIST_WITHIN_COUNT",params);

			// A null or empty result skips the controller for this table.
			if(rowSet!=null && rowSet.size()>0){
				this.collectionController.execute(table,rowSet,new Hashtable());
			}
		}
	}


    /**
     * 수집 대상 파일을 ftp 로부터 로컬기기로 복사한다.
     * 
     * @param rowSet : 수집 대상 데이타 
     * @param table : 테이블 정보 
     */	
	public void collectFile(RowSet rowSet,CollectionTable table){

		String ip = this.collectionInfo.fileServerIP;
		String user = this.collectionInfo.fileServerUser;
		String password = this.collectionInfo.fileServerPass;
		String  homeDir = this.collectionInfo.fileServerhomeDir;
		int port = this.collectionInfo.fileServerPort;
		
		// If connect fails, the method returns before any download, so there is no session to
		// disconnect.
		FtpClient ftpClient = new FtpClient(ip,user,password,homeDir,port);
		
		// FTP SERVER 연결
		if(!ftpClient.connect()){
			System.out.println("Ftp server ["+ip+"] connect Fail !!");
			return;
		}
		
		// 대상 파일 로컬에 Down Load 받는다.
		ftpClient.receiveFile(rowSet, table);
		
		// Ftp File Server 접속 끊기
		ftpClient.disconnect();
	}

}
