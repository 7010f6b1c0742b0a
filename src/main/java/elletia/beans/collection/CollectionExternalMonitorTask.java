package elletia.beans.collection;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.collection.CollectionController;

/**
 * Copies rows with STATUS 'R' from each remote Oracle host into a local temp table, then sets each
 * copied remote row to 'A' and records the collection ID it was stored under.
 */
public class CollectionExternalMonitorTask extends  CollectionMonitorTask{

	CollectionController collectionController= null;		
	CollectionInfo collectionInfo = null;
	String tempTable = null;
	String tempPrimaryKey = null;
	
	/**
	 * The first argument supplies only the temp table name and key column, taken from its first
	 * configured table. The second supplies the hosts and source tables. If the first has no
	 * tables, tempTable stays null and doCollection stores nothing.
	 */
	CollectionExternalMonitorTask(CollectionInfo tempInfo,CollectionInfo collectionInfo){
		super(collectionInfo);

		// Temp Table 기본 정보를 가져온다.
		if(tempInfo!=null && tempInfo.getCollectionTables().length > 0){
			tempTable = tempInfo.getCollectionTables()[0].name;
			tempPrimaryKey = tempInfo.getCollectionTables()[0].pkColumn;
		}
		
		this.collectionInfo = collectionInfo;
		this.collectionController = new CollectionController();		
	}
	
	
	
    /**
     * 1. 수집 대상 데이타 베이스로 접속 하여 수집 Temp 테이블로 데이타를 저장 한다. 
     * 
     * 2. 원격 DB Table 상태를 변경 한다.
     * 
     */
	public void collect(){
		
		// 여러개의 원격 DB Host 를 지원하기 위하여 작성 하였다. 
		CollectionHost[] hosts = this.collectionInfo.getCollectionHosts();
		
		if(hosts!=null){
			for(int i=0;i<hosts.length;i++){
				
				// Each host gets its own try block, so a failure on one host is printed and the
				// loop goes on to the next host.
				try {
					Connection connection = connection(hosts[i]);
					
					try {
						doCollection(connection);
					}
					finally {
						close(connection);
					}
				} 
				catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
		else
			return;
	}
	

	public void doCollection(Connection connection) throws Exception{

		// Without a temp table there is nowhere to store rows, so this host is skipped.
		if(this.tempTable==null){
			System.out.println("CollectionExternalMonitor.doCollection : 수집 데이타를 저장 할 테이블이 존재 하지 않습니다.");
			return;
		}

		CollectionTable[] tables = collectionInfo.getCollectionTables();
		
		for(int i=0;i<tables.length;i++){
			
			CollectionTable table = tables[i];
			
			String query = "SELECT * FROM "+table.name+" WHERE STATUS='R'";
			
			Statement pstmt = connection.createStatement();
			pstmt.execute(query);
			
			ResultSet rs = pstmt.getResultSet();
			
			while(rs.next()){
				Hashtable param = new Hashtable();
				// The CLOB column is read here as a character stream. The column loop below skips
				// this name, so this text is what gets stored.
				String value  = getLong(rs,"ME_CONTENT_HTML_");
				if(value!=null)
					param.put("ME_CONTENT_HTML_",value);
				Iterator e = table.COLUMNS.keySet().iterator();

				while(e.hasNext()){
					String att = (String)e.next();
					String val = "";
					// getInt returns 0 for SQL NULL, so these two columns arrive as "0" rather
					// than null. The "0" check further down relies on this.
					if(att.equals("MP_CONTENT_ID") || att.equals("COLLECTION_ID"))
						val = rs.getInt(att)+"";
					else if(att.equals("ME_CONTENT_HTML_")){
						continue;
					}
					else
						val = rs.getString(att);
					if(val!=null){
						param.put(att,val);
					}	
				}				
				param.put("STATUS","R");
				param.put("COLLECTION_DATE", Request.request(Request.SYSTEM,"DATE",new Hashtable()));
				// The key is read as int, so the remote key column must be numeric.
				String pk = rs.getInt(table.pkColumn)+"";
				
				// temp테이블에 저장 한다.			
				// 이미 COLLECTION_ID 값이 존재하면 기존 값으로 저장하고, 신규이면 시퀀스를 이용하여
				// 값을 추가 한다.
				String collectionID = (String)param.get("COLLECTION_ID");
				// A non-zero COLLECTION_ID means the row was collected before and is stored under
				// that ID. Null or "0" draws a new ID from the sequence.
				if(collectionID!=null && !collectionID.equals("0")){
					Request.request(Request.UPDATE,this.tempTable,param);
				}
				else{				
					// collection id 를 가져오는 시퀀스를 실행 한다.
					RowSet seqRow = (RowSet)Request.request(Request.QUERY,"SELECT_COLLECTION_DATA_SEQ",new Hashtable());
					// If the sequence returns no row, nothing is stored and collectionID stays
					// null, so the status update below skips this row.
					if(seqRow != null && seqRow.size() >0){
						collectionID = seqRow.getRow(0).getString("NEXTVAL");					
						param.put(tempPrimaryKey,collectionID);
						Request.request(Request.INSERT, this.tempTable, param);	
					}
				}
				
				
				//원격 데이타 테이블의 STATUS 상태를 변경 한다.
				updateCollectedDataStatus(table,connection,collectionID,pk);
				
			}
			
			if(pstmt!=null){
				pstmt.close();
				pstmt = null;
			}
			if(rs!=null){
				rs.close();
				rs = null;
			}

		}	
		
	}
	
	
    /**
     * DB에 저장된 수집대상 데이타의 상태를 변경한다. 
     * 
     * @param table : 테이블 정보 
     * @param connection : 접속 컨넥션 
     * @param collectionID : 수집 ID 
     * @param pk : 대상 데이타의 Primary Key 값 
     * @throws Exception
     */
	public void updateCollectedDataStatus(CollectionTable table,Connection connection,String collectionID,String pk) throws Exception{

		// Nothing is updated without an ID. The literal text "null" is rejected as well.
		if(collectionID==null || collectionID.equals("") || collectionID.equals("null"))
			return;
		
		String sql = "UPDATE "+table.name+" SET STATUS='A' "+" , COLLECTION_ID = ? WHERE "+table.pkColumn+"=?";

		PreparedStatement pstmt = connection.prepareStatement(sql);
		// Both values must parse as int. Otherwise NumberFormatException ends collection on this
		// host.
		pstmt.setInt(1,Integer.parseInt(collectionID));
		pstmt.setInt(2,Integer.parseInt(pk));
			
		/* Excute Query String */
		pstmt.execute();
		pstmt.close();
		
	}	
	
	
	
    /**
     * 수집 대상 서버에 접속 정보 및 연결 설정을 한다.  
     * 
     * @param collectionHost 
     * 
     * @return connection 
     * 
     * @throws Exception
     */
	public Connection connection(CollectionHost collectionHost) throws Exception{
		
		ResultSet rs = null;
		Connection connection = null;
		String dbURL = null;
		try {
			if(!collectionHost.isValidate())
				throw new Exception("수집 데이타 베이스 접속 정보가 올바르지 않습니다.");
			
			// The port is fixed at 1521. For example, host db1 and dbName ORCL give
			// jdbc:oracle:thin:@db1:1521:ORCL.
			dbURL = "jdbc:oracle:thin:@"+collectionHost.host+":"+1521+":"+collectionHost.dbName;
			
			Class.forName("oracle.jdbc.driver.OracleDriver");
			
			connection = DriverManager.getConnection(dbURL,collectionHost.userName,collectionHost.password);
		
		} catch (Exception e) { 
			
			System.out.println("Usage : CollectionExternalMonitor.connection 수집 대상 테이블 접속 실패 !! ");
			System.out.println("=> 접속 정보 [ dbURL = "+dbURL+" ]");
			
			// Any failure, including invalid host settings, is rethrown wrapped, and collect()
			// logs it and moves on.
			throw new Exception(e);
		}
		
		return connection;
	}	
	

    /**
     * 데이타 베이스 접속 종료 
     * 
     * @param connection : 접속 컨넥션 
     */
    public void close(Connection connection)
    {
        try
        {
          if (connection != null)
          {
        	connection.close();
            connection = null;
          }
        } catch (SQLException sqle) {
        	sqle.printStackTrace();
        }
    }
    
    
    /**
     * CLOB 데이타 값을 문자열로 리턴 한다.
     * 
     * @param rs
     * @param column
     * 
     * @return value : 문자열로 변환된 값
     * 
     * @throws Exception
     */
	public String getLong(ResultSet rs, String column) throws Exception
	{
		// Returns null for SQL NULL. Line breaks are kept as read.
		Reader reader = rs.getCharacterStream(column);
		if (reader == null)
			return null;
		BufferedReader br = new BufferedReader(reader);

		StringBuffer value = new StringBuffer();
		int input;
		
		while ((input = br.read()) != -1)
			value.append((char) input);

		br.close();

		return value.toString();
	}    
	
}
