/*
 * Gathers a user's workflow items (requests, approvals, rejections, active items or notices) and
 * writes them as CONTENT or NOTICE XML elements. getContentList picks a named query by action type
 * and runs it through Request, and getActionData turns the rows into elements tagged with this
 * server's host and port. toXML wraps that local fragment in an ACTION element. It then appends,
 * for each configured peer host, the fragment fetched over HTTP by requestActionData, skipping
 * those that come back as errors.
 */
package elletia.beans.sml.messanger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

/**
 * 사용자의 Action 정보를 XML 문서로 만드는 클래스
 */
public class Action implements RequestReference {
	private String userID = null;
	private String messageType = null;
	//멀티 서버처리를 위해 Login_id를 추가로 받는다(다른서버에 접속하기 위해 필요)
	private String  m_loginID = null;

	/**
	 * 생성자
	 * @param userID (사용자ID)
	 * @param messageType (알람종류, notice/message)
	 */
	public Action(String userID, String loginID, String messageType) {
		this.userID = userID;
		this.messageType = messageType;
		m_loginID = loginID;
	}

	/**
	 * 사용자 ActionList XML 데이타 생성 (요청,완료,반려,취소,Active,알림공지 모두 포함)
	 * @param actionType
	 * @return 사용자 Action 정보 XML String
	 */
	@SuppressWarnings("unchecked")
	public String toXML(String actionType) {
		String toXML = "";
		RowSet contentList = getContentList(actionType);
		// 요청/완료/반려/취소/Active중인 컨텐츠 List
		toXML += "\t\t<ACTION name=\"" + actionType + "\">\n";
        toXML += getActionData(actionType, contentList); // 현재 접속되어 있는 서버의 액션 정보 추가
	      
      // Host Server Count ..
      String serverCnt = Request.getProperty("HIMessanger_Host_Count"); 
      // HIMessanger_Host_Count gives the number of peers, named by HIMessanger_Host_Name_0 up to
      // count minus 1; a count of "2", for example, reads _0 and _1. A missing count or "0" skips
      // peers, and a non-numeric count makes parseInt throw.
      if( serverCnt != null && !serverCnt.equals("0")) {
      	int cnt = Integer.parseInt(serverCnt);
      	for(int i = 0; i < cnt; i++) {
      		String serverInfo = Request.getProperty("HIMessanger_Host_Name_"+i);
      		String receiveData = requestActionData(actionType, serverInfo);
      		if(receiveData != null) {
      			// requestActionData returns text starting with "[ERROR]" on any failure, so such
      			// hosts add nothing; other replies are appended as received, trimmed.
      			if(receiveData.startsWith("[ERROR]"))
      				continue;      			
      		}
      		toXML += receiveData;
      	}
      }
      
		toXML += "\t\t</ACTION>\n";
		return toXML;
	}

	//++ 서버의 내부 액션정보 XML 데이타 생성
  public String getActionData(String actionType, RowSet contentList) {
  	   	
  	String toXML       = "";
     
    // A null or empty RowSet yields an empty string.
    if (contentList != null && contentList.size() > 0) {
        ArrayList list = new ArrayList();
        Row row = null;
        String contentID = null;
        String noticeID = null;
        int rowSize = contentList.size();
        // Every element gets this server's HOST_NAME:HOST_PORT, which tells local entries apart
        // from those appended from peer hosts.
        String hostInfo = Request.getProperty("HOST_NAME") + ":" + Request.getProperty("HOST_PORT");
        // A null type or NoticeMsg reads NOTICE_ID rows; every other type reads CONTENT_ID rows
        // and adds CATEGORY_ID.
        if (actionType == null || actionType.equals("NoticeMsg")) {
            for (int i=0; i<rowSize; i++) {
                row = contentList.getRow(i);
                noticeID = row.getString("NOTICE_ID");
                // Rows that repeat an ID already written are skipped, so only the first row for
                // each ID is output.
                if (!list.contains(noticeID)) {
                    // A null column passes through escapeXml as null and is joined into the text
                    // as "null".
                    toXML += "\t\t\t<NOTICE id= \"" + escapeXml(row.getString("NOTICE_ID")) + "\" host=\""+hostInfo+"\">\n";
                    toXML += "\t\t\t\t<NAME>" + escapeXml(row.getString("NAME")) + "</NAME>\n";
                    toXML += "\t\t\t\t<USER_ID>" + escapeXml(row.getString("USER_ID")) + "</USER_ID>\n";
                    toXML += "\t\t\t\t<USER_NAME>" + escapeXml(row.getString("USER_NAME")) + "</USER_NAME>\n";
                    toXML += "\t\t\t\t<DATE>" + escapeXml(row.getString("CREATE_DATE")) + "</DATE>\n";
                    toXML += "\t\t\t</NOTICE>\n";
                    list.add(noticeID);
                }
            }
        } else {
            for (int i=0; i<rowSize; i++) {
                row = contentList.getRow(i);
                contentID = row.getString("CONTENT_ID");
                if (!list.contains(contentID)) {
                    toXML += "\t\t\t<CONTENT id= \"" + escapeXml(row.getString("CONTENT_ID")) + "\" host=\""+hostInfo+"\">\n";
                    toXML += "\t\t\t\t<NAME>" + escapeXml(row.getString("NAME")) + "</NAME>\n";
                    toXML += "\t\t\t\t<CATEGORY_ID>" + escapeXml(row.getString("CATEGORY_ID")) + "</CATEGORY_ID>\n";
                    toXML += "\t\t\t\t<USER_ID>" + escapeXml(row.getString("USER_ID")) + "</USER_ID>\n";
                    toXML += "\t\t\t\t<USER_NAME>" + escapeXml(row.getString("USER_NAME")) + "</USER_NAME>\n";
                    toXML += "\t\t\t\t<DATE>" + escapeXml(row.getString("CREATE_DATE")) + "</DATE>\n";
                    toXML += "\t\t\t</CONTENT>\n";
                    list.add(contentID);
                }
            } // for
        } // if
    }
  	return toXML;
  }
  
    
	//++ 다른서버의 액션정보 XML 데이타 생성
    //	@param  String actionType(요청/완료/반려/취소/ActiveList), String serverURL(접속할 서버 정보)
    public String requestActionData(String actionType, String serverURL) {    	
		String toXML       = "";
		InputStream    in         = null;
		try {
    		// serverURL is expected as host:port; the page path is fixed, and the login ID, action
    		// type and message type go in as query parameters.
    		URL            url        = new URL("http://"+ serverURL +"/cms/messanger/MessangerActionData.jsp?login_id=" + m_loginID + "&action_type="+ actionType + "&message_type=" + messageType);
    	  in         = url.openStream();
    	  int            bufferSize = 6144;
    	  byte[]         buffer     = new byte[bufferSize];
    	  int            read       = 0;
    	  ByteArrayOutputStream out = new ByteArrayOutputStream();
    		
    	  // Reads to end of stream in 6144-byte chunks; read returns -1 at the end, which stops
    	  // the loop after that pass writes nothing.
    	  while(read != -1) {
    	      read = in.read(buffer);
    	      if(read > 0) {
    		  out.write(buffer, 0, read);
    	      }
    	  }		
    	  // The bytes are decoded with the platform default charset.
    	  toXML += new String(out.toByteArray());
        }
    	catch(Exception e) {
    		e.printStackTrace();
    		// Any failure, such as a bad host, a refused connection or a read error, replaces the
    		// result with this marker, which toXML filters out.
    		toXML = "[ERROR]UNKNOW_HOST_INFO";
    	}
    	finally {
    		if(in != null) {
    			try {
    				in.close();
    			} catch(Exception ignore) {
    			}
    		}
    	}
		return toXML.trim();
    }  
    
	/**
	 * 사용자 ActionList XML 데이타 생성 (요청,완료,반려,취소,Active,알림공지 모두 포함)
	 * @param actionType
	 * @return 사용자 Action 정보 XML String
	 */
	public String toContentXML(String actionType) {
		// Writes the same elements as getActionData for the local rows only, with no ACTION
		// wrapper and no peer data.
		String toXML = "";
		RowSet contentList = getContentList(actionType);
		if (contentList != null && contentList.size() > 0) {
			ArrayList list = new ArrayList();
			Row row = null;
			String contentID = null;
			String noticeID = null;
			int rowSize = contentList.size();
			String hostInfo = Request.getProperty("HOST_NAME") + ":" + Request.getProperty("HOST_PORT");
			if (actionType == null || actionType.equals("NoticeMsg")) {
				for (int i=0; i<rowSize; i++) {
					row = contentList.getRow(i);
					noticeID = row.getString("NOTICE_ID");
					if (!list.contains(noticeID)) {
						toXML += "\t\t\t<NOTICE id= \"" + escapeXml(row.getString("NOTICE_ID")) + "\" host=\""+hostInfo+"\">\n";
						toXML += "\t\t\t\t<NAME>" + escapeXml(row.getString("NAME")) + "</NAME>\n";
						toXML += "\t\t\t\t<USER_ID>" + escapeXml(row.getString("USER_ID")) + "</USER_ID>\n";
						toXML += "\t\t\t\t<USER_NAME>" + escapeXml(row.getString("USER_NAME")) + "</USER_NAME>\n";
						toXML += "\t\t\t\t<DATE>" + escapeXml(row.getString("CREATE_DATE")) + "</DATE>\n";
						toXML += "\t\t\t</NOTICE>\n";
						list.add(noticeID);
					}
				}
			} else {
				for (int i=0; i<rowSize; i++) {
					row = contentList.getRow(i);
					contentID = row.getString("CONTENT_ID");
					if (!list.contains(contentID)) {
						toXML += "\t\t\t<CONTENT id= \"" + escapeXml(row.getString("CONTENT_ID")) + "\" host=\""+hostInfo+"\">\n";
						toXML += "\t\t\t\t<NAME>" + escapeXml(row.getString("NAME")) + "</NAME>\n";
						toXML += "\t\t\t\t<CATEGORY_ID>" + escapeXml(row.getString("CATEGORY_ID")) + "</CATEGORY_ID>\n";
						toXML += "\t\t\t\t<USER_ID>" + escapeXml(row.getString("USER_ID")) + "</USER_ID>\n";
						toXML += "\t\t\t\t<USER_NAME>" + escapeXml(row.getString("USER_NAME")) + "</USER_NAME>\n";
						toXML += "\t\t\t\t<DATE>" + escapeXml(row.getString("CREATE_DATE")) + "</DATE>\n";
						toXML += "\t\t\t</CONTENT>\n";
						list.add(contentID);
					}
				} // for
			} // if
		}
		return toXML;
	}

	/**
	 * actionType에 따라 해당되는 Row List를 가져오는 Method
	 * @param actionType
	 * @return RowSet
	 */
	@SuppressWarnings("unchecked")
	public RowSet getContentList(String actionType) {
		ArrayList list = new ArrayList();
		Hashtable data = new Hashtable();
		String queryCommand = "";
		// Each known type selects one named query; Canceled and any unlisted type leave
		// queryCommand empty.
		if (actionType.equals("Request")) {
			queryCommand = "SELECT_{TODO_LIST,USER,CONTENT,PROCESS_INSTANCE}_LIST_BY_REQUEST";
		} else if (actionType.equals("Approved")) {
			queryCommand = "SELECT_{TODO_LIST,USER,CONTENT,PROCESS_INSTANCE}_LIST_BY_APPROVED";
		} else if (actionType.equals("Rejected")) {
			queryCommand = "SELECT_{TODO_LIST,USER,CONTENT,PROCESS_INSTANCE}_LIST_BY_REJECTED";
		} else if (actionType.equals("Canceled")) {
			// Canceled 는 현재 적용하지 않았다.
		} else if (actionType.equals("NoticeMsg")) {
			queryCommand = "SELECT_{TODO_LIST,USER,CONTENT,PROCESS_INSTANCE}_LIST_BY_NOTICE";
		} else if (actionType.equals("Active")) {
			// Active reads the user's MESSANGER_ALARM extension, and only whether it has a value
			// matters here. With no value, all active items are queried. With a value, the
			// date-limited query is used, with a cutoff of one day before now formatted as
			// yyyy-MM-dd-HH-mm-ss.
			String userAlram = null;
			data.put("USER_ID", userID);
			data.put("ATTRIBUTE", "MESSANGER_ALARM");
			RowSet userSet = (RowSet) Request.request(SELECT, "USER_EXTENSION", data);
			if (userSet != null && userSet.size() > 0) {
				userAlram = userSet.getRow(0).getString("VALUE");
			}
			if (userAlram == null || userAlram.equals("")) {
				// 기간 설정이 되어 있지 않으면
				queryCommand = "SELECT_{TODO_LIST,USER,CONTENT,PROCESS_INSTANCE}_LIST_BY_ACTIVE";
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		    Calendar calendar = Calendar.getInstance();
		    calendar.add(Calendar.DATE, -1);
		    list.add(formatter.format(calendar.getTime()));
		    queryCommand = "SELECT_{TODO_LIST,USER,CONTENT,PROCESS_INSTANCE}_LIST_BY_ACTIVE_DATE";
			}
			// Clears the lookup keys so that the final query request carries only PARAM.
			data.clear();
		}
		// Parameter order is the optional cutoff, then userID, then messageType, which NoticeMsg
		// leaves out. For example, Active with an alarm gives [cutoff, userID, messageType], and
		// NoticeMsg gives [userID].
		list.add(userID);
		if (!actionType.equals("NoticeMsg")) {
			list.add(messageType);
		}
		data.put("PARAM", list);
		return (RowSet) Request.request(QUERY, queryCommand, data);
	}

	/**
	 * Same escaping as in MenuNode, except that null is returned as null rather than "".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
