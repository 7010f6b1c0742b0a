package elletia.web.controller.deploy;

import deploy.common.ProbeAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.deploy.DeployManager;
import elletia.beans.log.LogConstants;
import elletia.beans.repository.Request;
import elletia.beans.util.Spliter;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.report.ReportController;

/**
 * <pre>
 * 배포 로그에 대한 Controller 클래스
 * </pre>
 */
public class DeployController extends ElletiaController
    implements LogConstants, DeployConstants
{
	/**
	 * 배포 작업을 수행한다.
	 * @param data 배포할 대상의 정보
	 *             [DEPLOY_TYPE]: 배포 타입 [IMMEDIATE 외에는 예약 배포]
	 *             [SERVER_LIST]: 배포할 서버 아이디 리스트
	 *             [SITE_ID]: 배포할 컨텐츠의 소속 사이트 아이디
	 *             [CONTENT_STATE]: 배포할 컨텐츠의 상태
	 *             [USER_ID]: 사용자 아이디
	 *             [DEPLOY_DATE]: 예약 배포 날짜
	 *             [DEPLOY_HOUR]: 예약 배포 시간
	 *             [DEPLOY_MINUTE]: 예약 배포 분
	 * @return int 총 배포할 컨텐츠 개수
	 */
	public int deploy(Hashtable data)
	{
		String deployType = (String)data.get("DEPLOY_TYPE");
		String userID = (String)data.get("USER_ID");
		int contentCount = 0;

		// Any DEPLOY_TYPE other than "IMMEDIATE", including null, is reserved instead. The method
		// then returns 0 because no contents are counted.
		if(deployType != null && deployType.equals("IMMEDIATE"))
		{
			Vector serverList = new Vector();
			// SERVER_LIST must be a String[]. A missing or empty array leaves the server list
			// empty.
			String[] serverArray = (String[])data.get("SERVER_LIST");

			if(serverArray != null && serverArray.length>0)
			{
				for(int i = 0; i < serverArray.length; i++)
				{
					serverList.add( serverArray[i]);
				}
			}

			ArrayList contentList = new ArrayList();
			Hashtable params = new Hashtable();
			ArrayList list = new ArrayList();
			String siteID = (String)data.get("SITE_ID");
			String contentState = (String)data.get("CONTENT_STATE");

			// 컨텐츠리스트를 가져온다. 500개씩 배포한다.
			list.add(siteID);
			list.add(contentState);
			params.put("PARAM", list);

			// The query takes siteID and contentState, in this order, through the PARAM list.
			RowSet rowset = (RowSet)Request.request(Request.QUERY,"SELECT_CONTENT_LIST_BY_SITE",params);
			contentCount = rowset == null ? 0 : rowset.size();
			int count = 0;

			if(rowset != null && rowset.size() > 0)
			{
				if(contentCount > 500)
				{
					// Runs batches of up to 500 rows each. For 1200 rows that is three batches of
					// 500, 500 and 200. Rows with a null or empty CONTENT_ID are skipped, so a batch
					// may hold fewer.
					for(int ii=1;ii<=(contentCount + 499) / 500;ii++)
					{
						contentList.clear();
						String contentId = "";
						int cycleCount = 0;

						// count carries over between batches, so each batch resumes at the row
						// after the one the previous batch ended on.
						while(contentCount > count && cycleCount < 500)
						{
							contentId = rowset.getRow(count).getString("CONTENT_ID");
							if(contentId != null && !"".equals(contentId))
							{
								contentList.add(contentId);
							}
							count++;
							cycleCount++;
						}
						ContentController ctrl = new ContentController();
						ctrl.deployContent(BATCH_CONTENT,0,serverList,0,contentList,null,null,userID);
					}

					return contentCount;
				}
				else
				{
					// 500 rows or fewer go out in a single call, with every CONTENT_ID added as
					// read.
					contentList.clear();

					for(int j=0;j<contentCount;j++)
					{
						contentList.add(rowset.getRow(count).getString("CONTENT_ID"));
						count++;
					}

					ContentController ctrl = new ContentController();
					ctrl.deployContent(BATCH_CONTENT,0,serverList,0,contentList,null,null,userID);
				}
			}
		}
		else
		{
            reserve("DEPLOY",userID,(String)data.get("DEPLOY_DATE"),(String)data.get("DEPLOY_HOUR"),(String)data.get("DEPLOY_MINUTE"),(String)data.get("SITE_ID"));
		}
		return contentCount;
	}

    /**
     * 예약 작업을 DB에 저장한다.
     * @param taskName 예약 작업 종류 이름 ["DEPLOY"]
     * @param userID 사용자 아이디
     * @param date 예약 배포 날짜
     * @param hour 예약 배포 시간
     * @param minute 예약 배포 분
     * @param siteID 사이트 아이디
     * @return String 예약한 하나의 예약 작업의 아이디
     */
    public String reserve(String taskName, String userID, String date, String hour, String minute, String siteID)
    {
        Hashtable params = new Hashtable();
        params.put("TASK_NAME", taskName);
        params.put("USER_ID", userID);
        params.put("ACTION_DATE", date);
        params.put("ACTION_HOUR", hour);
        params.put("ACTION_MINUTE", minute);
        params.put("SITE_ID",siteID);
        return (String)Request.request(Request.INSERT,"RESERVED_TASK", params);
    }

	/**
	 * 예약 작업 지정 대상 [서버/컨텐츠]을 DB에 저장한다.
	 * @param reservedID 예약 작업 아이디
	 * @param senderList 배포할 서버의 아이디 목록 {SERVER_ID:CONTENT_LIST..}
	 * @return void
	 */

    public void reserve(String reservedID, Hashtable senderList)
    {
        Hashtable params = new Hashtable();
        params.put("RESERVED_TASK_ID", reservedID);

        // Writes one row per server and content pair, reusing params so that SERVER_ID and
        // CONTENT_ID are overwritten each time. Every value must be an ArrayList of Strings.
        for (Enumeration en = senderList.keys(); en.hasMoreElements(); )
        {
            String serverID = (String)en.nextElement();
            params.put("SERVER_ID", serverID);

            ArrayList contentList = (ArrayList)senderList.get(serverID);
            for (int i = 0; i < contentList.size(); i++)
            {
                String contentID = (String)contentList.get(i);
                params.put("CONTENT_ID", contentID);
                Request.request(Request.INSERT, "RESERVED_SERVER_LIST",params);
            }
        }
    }

	/**
	 * 배포된 컨텐츠를 롤백한다.
	 * @param logIDList 컨텐츠가 배포된 작업아이디
	 * @param userID 사용자아이디
	 * @return void
	 */
	public void rollback(ArrayList logIDList, String userID)
	{
		// This list is shared across all logs in the call, so a content found in several logs is
		// rolled back only once, under the first log that lists it.
		ArrayList rollbackedContentList = new ArrayList();	// 롤백한 컨텐츠리스트
		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();
		for (int i = 0; i < logIDList.size(); i++)
		{
			String logID = (String)logIDList.get(i);

			RowSet contentList = selectContentList(logID);
			if (contentList == null || contentList.size() == 0)
			{
				// 작업로그에 저장된 컨텐츠가 하나도 없는 경우는 존재해서는 안된다.
				// TODO 에러로그를 남기고 다음 작업로그로 넘어간다.
				continue;
			}

			// 배포된 컨텐츠리스트를 롤백한다.
            ArrayList deployContentList = new ArrayList(); // 실제 배포된 컨텐츠리스트
			ContentController contentController = new ContentController();
			for (int j = 0; j < contentList.size(); j++)
			{
				Row contentRow = contentList.getRow(j);
				String contentID = contentRow.getString("CONTENT_ID");
				String deployedContentVersion = contentRow.getString("VERSION");

				if (!rollbackedContentList.contains(contentID))
				{
					// 롤백한 컨텐츠리스트에 없는 경우만 롤백한다. 같은 컨텐츠를 중복으로 롤백하지 않도록 한다.
					rollbackedContentList.add(contentID);

					// 롤백 버전을 구한다.
					String minimumVersion = getMinimumVersion(contentID, deployedContentVersion, logIDList);
					// This default is kept when the query finds no earlier version.
					String rollbackVersion = "1.0";

					// Versions are compared as floats, so a non-numeric version throws
					// NumberFormatException and stops the whole rollback.
					if (Float.parseFloat(minimumVersion) > 1.0)
					{
						paramList.clear();
						paramList.add(contentID);
						paramList.add(minimumVersion);
						params.clear();
						params.put("PARAM", paramList);
						RowSet rs = (RowSet)Request.request(Request.QUERY, "SELECT_ROLLBACK_VERSION", params);
						if (rs != null && rs.size() > 0)
							rollbackVersion = rs.getRow(0).getString("VERSION");
						params.clear();
						params.put("CONTENT_ID", contentID);
						params.put("ROLLBACK_VERSION", rollbackVersion);
						params.put("COMMENTS", "배포 로그 목록에서 롤백");
						params.put("USER_ID", userID);
						params.put("DEPLOY_ROLLBACK","DEPLOY_ROLLBACK");
						contentController.rollbackContent(params);
					}
					else
					{
						// At version 1.0 or below no rollback version is looked up, and the
						// content state is set to WIP instead.
						params.clear();
						params.put("CONTENT_ID", contentID);
						params.put("CONTENT_STATE", "WIP");
						Request.request(Request.UPDATE, "CONTENT", params);
					}

					// Only contents first rolled back under this log are redeployed to this log's
					// servers. A content already handled under an earlier log is not sent again
					// here.
					deployContentList.add(contentID);	// 롤백(배포)한 컨텐츠아이디 저장
				}
			}

			// 배포된 서버리스트를 구한다.
            Vector serverList = selectServerList(logID);
            // A log without servers skips the redeploy, but its contents have already been rolled
            // back above.
            if(serverList == null || serverList.size() == 0)
            {
            	// 작업로그에 저장된 서버가 하나도 없는 경우는 존재해서는 안된다.
            	// TODO 에러로그를 남기고 로직상 문제점이 없는 지 확인하자~!
            	continue;
            }

            // 컨텐츠를 롤백한 서버에 다시 배포한다.
            DeployManager.action(DEPLOY_CONTENT,-1,NOT_USE_SERVER_GROUP,userID,deployContentList,serverList,null,null);
		}
	}

	/**
	 * 해당 작업로그에 포함된 컨텐츠 리스트를 구한다.
	 * <pre>
	 *  <p> 배포작업을 기준으로 작업로그-서버로그-컨텐츠로그-파일로그를 통해서 배포된 컨텐츠 리스트를 구한다.
	 * </pre>
	 * @param logID 작업아이디
	 * @return RowSet 컨텐츠 리스트
	 */
	private RowSet selectContentList(String logID)
	{
		ArrayList paramList = new ArrayList();
		paramList.add(logID);
		Hashtable params = new Hashtable();
		params.put("PARAM", paramList);

		return (RowSet)Request.request(Request.QUERY, "SELECT_DEPLOYED_DISTINCT_CONTENT", params);
	}

    /**
     * Returns the SERVER_ID of each server in the given job log, or an empty Vector, never null,
     * when there are none.
     */
    private Vector selectServerList(String logID)
    {
        Vector serverList = new Vector();
        Hashtable params = new Hashtable();

        params.put("LOG_ID",logID);
        ReportController reportController = new ReportController();

        RowSet rowset = reportController.selectDeployServerList(params);

        if(rowset != null && rowset.size() > 0)
        {
            for(int i=0; i<rowset.size();i++)
            {
                serverList.add(rowset.getRow(i).getString("SERVER_ID"));
            }
            return serverList;
        }

        return serverList;
    }

	/**
	 * <pre>
	 * 주어진 컨텐츠 배포버전 중에서 가장 최소버전을 구한다.
	 * 배포된 컨텐츠를 롤백하였을 때 그이전에 배포된 버전을 사용하기 위해서
	 * 가장 작은 배포버전을 구한다.
	 * </pre>
	 * @param contentID 컨텐츠아이디
	 * @param deployedContentVersion 배포된 컨텐츠버전
	 * @param logIDList 전체 작업로그아이디
	 * @return String 가장 최소버전
	 */
	private String getMinimumVersion(String contentID, String deployedContentVersion, ArrayList logIDList)
	{
		// Starts from the deployed version and lowers it across every log in logIDList, not only
		// the current one. For versions 2.0 and 1.5 in two logs the result is "1.5".
		String minimumVersion = deployedContentVersion;	// 최소버전

		for (int i = 0; i < logIDList.size(); i++)
		{
			String logID = (String)logIDList.get(i);
			RowSet contentList = selectContentList(logID);

			// 작업로그에 배포된 컨텐츠를 검사하고 최소버전과 비교하여 최소버전을 구한다.
			for (int j = 0; j < contentList.size(); j++)
			{
				Row row = contentList.getRow(j);
				String id = row.getString("CONTENT_ID");
				String version = row.getString("VERSION");

				if (id.equals(contentID))
				{
					float a = Float.parseFloat(version);
					float b = Float.parseFloat(minimumVersion);

					if (a < b)
					{
						// String.valueOf reformats the float, so a version "2" comes back as
						// "2.0".
						minimumVersion = String.valueOf(a);
					}
				}
			}
		}

		return minimumVersion;
	}

	/**
	 * 배포할 컨텐츠 리스트를 구한다.
	 * @param siteID 배포할 컨텐츠가 속한 사이트아이디
	 * @param contentState 배포할 컨텐츠의 상태 [ALL:전체, WIP, PACK]
	 * @return RowSet 배포할 컨텐츠 리스트
	 */
	public RowSet selectContentList(String siteID, String contentState)
	{
		Hashtable params = new Hashtable();
        ArrayList temp = new ArrayList();

        // A null site or state is replaced by "%" before it is passed as a query parameter.
        if(siteID == null){
        	siteID = "%";
        }
        if(contentState == null){
        	contentState = "%";
        }

		RowSet contentList = null;  
		// "ALL" uses the query that takes only the site ID. Any other state is passed as the
		// second parameter.
		if("ALL".equals(contentState))
		{
            temp.add(siteID);
            params.put("PARAM",temp);
			contentList = (RowSet)Request.request(Request.QUERY,"SELECT_PACKAGE_DEPLOY_ALL_CONTENT_LIST",params);
		}
		else
		{
            temp.add(siteID);
            temp.add(contentState);
            params.put("PARAM",temp);
			contentList = (RowSet)Request.request(Request.QUERY,"SELECT_PACKAGE_DEPLOY_CONTENT_LIST",params);
		}

		return contentList;
	}

	/**
	 * 배포 작업로그 리스트를 삭제한다.
	 * <pre>
	 * 배포작업의 호출순서는 작업로그-서버로그-컨텐츠로그-파일로그 순서이다.
	 * 따라서 각 레벨에서 하위의 로그를 먼저 삭제해야한다.
	 * </pre>
	 * @param params 삭제할 작업로그 아이디 리스트 {"0":LOG_ID, "1":LOG_ID, "2":...}
	 * @return void
	 */
	public void deleteDeployLog(Hashtable params)
	{
		Hashtable del = new Hashtable();

		//작업로그를 하나씩 삭제한다.
		for (int i = 0; i < params.size(); i++)
		{
			// Keys must run from "0" to size-1 without gaps. A missing key yields null, which
			// Hashtable.put rejects with NullPointerException.
			String logID = (String)params.get(String.valueOf(i));
			del.put("LOG_ID", logID);
			RowSet rowset = (RowSet)Request.request(Request.SELECT,"DEPLOY_SERVER_LOG", del);

			// 조회된 서버리스트가 없는 경우는 없다. 예외처리해야 함.
			for (int k = 0; k < rowset.size(); k++)
			{
				Row row = rowset.getRow(k);
				String serverLogID = row.getString("SERVER_LOG_ID");

				//서버로그-컨텐츠로그-파일로그 조회한다.
				del.clear();
				del.put("SERVER_LOG_ID", serverLogID);
				RowSet contentSet = (RowSet)Request.request(Request.SELECT,"DEPLOY_CONTENT_LOG", del);
				for (int j = 0; j < contentSet.size(); j++)
				{
					Row contentRow = contentSet.getRow(j);
					String contentLogID = contentRow.getString("CONTENT_LOG_ID");

					// Deletion runs bottom-up: file logs of each content log, then content logs,
					// then server logs, then the job log. Changing the order would delete a parent
					// before its children.
					del.clear();
					del.put("CONTENT_LOG_ID", contentLogID);
					Request.request(Request.DELETE, "DEPLOY_FILE_LOG", del);
				}

				del.clear();
				del.put("SERVER_LOG_ID", serverLogID);
				Request.request(Request.DELETE, "DEPLOY_CONTENT_LOG", del);
			}

			del.clear();
			del.put("LOG_ID", logID);
			Request.request(Request.DELETE,"DEPLOY_SERVER_LOG", del);

			// del still holds only the LOG_ID set above, and this request reuses it.
			Request.request(Request.DELETE,"LOG", del);
		}
	}

	
	/**
	 * 배포에이전트 목록을 리턴한다.
     * @return RowSet 배포에이전트 목록
	 */
	public RowSet selectDeployAgent()
	{
        Hashtable params = new Hashtable();
		return (RowSet)Request.request(Request.QUERY,"SELECT_DEPLOY_AGENT",params);
	}
	
	/**
	 * 사이트의 배포에이전트 목록을 리턴한다.
     * @return RowSet 배포에이전트 목록
	 */
	public RowSet selectDeployAgent(String site_id)
	{
        Hashtable params = new Hashtable();
        ArrayList temp = new ArrayList();
        
        //배포대상에 사이트가 없을 경우
        if("null".equals(site_id) || site_id == null || "".equals(site_id) || "0".equals(site_id))
        {
        	return (RowSet)Request.request(Request.QUERY,"SELECT_DEPLOY_AGENT",params);
        }

        temp.add(site_id);
        params.put("PARAM",temp);
		return (RowSet)Request.request(Request.QUERY,"SELECT_DEPLOY_SITE_AGENT",params);
	}

    public void checkDeployAgent(String[] serverID)
    {
        try
        {

            // With no server IDs, every deploy agent is checked instead.
            if(serverID == null || serverID.length == 0)
            {
                checkAllDeployAgent();
                return;
            }

            Hashtable agentResult = new Hashtable();
            Hashtable data = new Hashtable();

            boolean isDBServer = false; 			//DB서버 여부
            for(int i=0; i < serverID.length; i++)
            {
            	// Server ID로 Server정보를 구해온다.
                String id = serverID[i];
                data.clear();
                data.put("SERVER_ID", id);
                // Only servers with STATUS "A" are found. An unknown ID is skipped and gets no
                // result.
                data.put("STATUS", "A");

                RowSet rowSet = (RowSet)Request.request(Request.SELECT, "SERVER",data);
                if(rowSet == null || rowSet.size() <= 0)
                {
                    continue;
                }

                Row row = rowSet.getRow(0);

                String ip = row.getString("IP");

                // Servers sharing an IP are probed once, and the first row for that IP decides the
                // result.
                if(agentResult.get(ip) != null) continue;

                String serverType = row.getString("SERVER_TYPE"); 	//서버타입

                String port = null;	//서버포트
                if("DB".equals(serverType))
                {
                    // DB servers are not probed and are always recorded as reachable.
                    isDBServer = true;	//배포서비스가 아니기때문에 커넥션 체크 생략.
                    port = row.getString("PORT");
                }
                else
                {
                    isDBServer = false;
                    data.clear();
                    data.put("TARGET", "DEPLOY_PORT");
                    // Every non-DB server uses the one configured deploy port, not a port of its
                    // own.
                    port = (String)Request.request(Request.SYSTEM, "GET_PORT",data);
                }

                if(port == null || port.length() == 0)
                {
                    // Fallback port when none is configured, or when the DB row has none.
                    port = "9100";
                }

                boolean result = connectDeployAgent(ip, port, isDBServer);

                if(result)
                {
                    agentResult.put(ip, "1");
                }
                else
                {
                    agentResult.put(ip, "0");
                }
            }

            // Reached only if the loop finishes. An exception partway through is printed, and no
            // results are written.
            updateAgentCheckResult(agentResult);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * 모든 배포에이전트의 접속 여부를 체크하고 결과를 업데이트한다.
	 */
	private void checkAllDeployAgent()
	{
		Hashtable agentResult = new Hashtable();
		Hashtable data = new Hashtable();

		boolean isDBServer = false;

		try
		{
			RowSet rowSet = selectDeployAgent();

			// Results are written only when at least one agent row exists.
			if(rowSet != null && rowSet.size() > 0)
			{
				for(int i=0;i<rowSet.size();i++)
				{
					Row row = rowSet.getRow(i);
					String ip = row.getString("IP");

					if(agentResult.get(ip) != null) continue;

					String serverType = row.getString("SERVER_TYPE");

					String port = null;
					if("DB".equals(serverType))
					{
						isDBServer = true;
						port = row.getString("PORT");
					}
					else
					{
						isDBServer = false;
						data.clear();
						data.put("TARGET", "DEPLOY_PORT");
						port = (String)Request.request(Request.SYSTEM, "GET_PORT",data);
					}

					if(port == null || port.length() == 0)
					{
						port = "9100";
					}

					boolean result = connectDeployAgent(ip, port, isDBServer);

					if(result)
					{
						agentResult.put(ip, "1");
					}
					else
					{
						agentResult.put(ip, "0");
					}
				}

				updateAgentCheckResult(agentResult);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 배포에이전트 체크를 통해 확인된 결과를 테이블에 업데이트한다.
	 * @access private
	 * @param agentResult 배포에이전트 접속 플래그 및 IP
	 */
	private void updateAgentCheckResult(Hashtable agentResult)
	{
		Hashtable data = new Hashtable();
		ArrayList paramList = new ArrayList();
		// One check time is taken up front and stored for every agent in this run.
		String checkDate = (String)Request.request(Request.SYSTEM, "DATE",data);		//체크시간을 가져온다.

		for(Enumeration e = agentResult.keys(); e.hasMoreElements(); )
		{
			String agentIP = (String)e.nextElement();
			String checkResult = (String)agentResult.get(agentIP);

			paramList.clear();
			// Parameter order is result, check date, then agent IP. Both updates use this same
			// list.
			paramList.add(checkResult);
			paramList.add(checkDate);
			paramList.add(agentIP);
			// data holds a reference to paramList, so both requests must run before the list is
			// cleared for the next agent.
			data.put("PARAM", paramList);

			Request.request(Request.QUERY,"UPDATE_CHECK_AGENT_RESULT",data);
			Request.request(Request.QUERY,"UPDATE_CHECK_BOARD_AGENT_RESULT",data);
		}
	}

	/**
	 * 배포에이전트와 소켓커넥션을 통해 접속여부를 판별한다.
	 * @param ip IP address
	 * @param port 배포에이전트 접속 포트
	 * @param isDBServer DB서버 여부
	 * @return boolean 배포에이전트 접속 플래그
	 */
	private boolean connectDeployAgent(String ip, String port, boolean isDBServer)
	{
		boolean result = false;
		try
		{
			if(!isDBServer)
			{
				// A non-numeric port throws inside the try and counts as unreachable, as does any
				// probe failure.
				result = ProbeAgent.probe(ip,Integer.parseInt(port));
			}
			else
			{
				result = true;
			}
		}
		catch(Exception e)
		{
			result = false;
		}

		return result;
	}
	

	/**
	 * 배포 프록시의 접속 여부를 확인한다.
     * @return boolean 배포 프록시 접속 플래그
	 */
	public boolean checkDeployProxy()
	{
		boolean result = false;
		try
		{
			// A missing host or port, or any probe error, yields false rather than an exception.
			String ip = (String)Request.request(Request.SYSTEM,"DEPLOY_PROXY_HOST",null);
			String port = (String)Request.request(Request.SYSTEM,"DEPLOY_PROXY_PORT",null);
			result = ProbeAgent.probe(ip,Integer.parseInt(port));
		}
		catch(Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 배포서버 메시지 큐사이즈를 가져온다
     * @return String
	 */
	public String getDeployMsgQueueSize()
	{
		 return (String)Request.request(Request.SYSTEM, "DEPLOY_MSG_QUEUE_SIZE", new Hashtable());
	}

    /**
     * 배포하고자 하는 정보를 "키: 값" 형식의 헤더로 보낸다.
     * @param out 배포할 서버로 보낼 OutputStream
     * @param data 배포 타입 등, 배포에 관련된 정보
     * @access private
     */
    private void writeInfo(OutputStream out, Hashtable data) throws Exception
    {
        String lineEnd = "\n";
        String key = null;
        String value = null;

        try
        {
            // An empty map writes nothing, not even the closing blank line.
            if(data.size() == 0) 
            {
                return;
            }

            StringBuffer strbuf = new StringBuffer();
            // Entries follow Hashtable enumeration order, not insertion order. Each is sent as
            // "key: value\n", a blank line ends the header, and every value must be a String.
            for(Enumeration e = data.keys(); e.hasMoreElements(); )
            {
                key = (String)e.nextElement();
                value = (String)data.get(key);

                strbuf.append(key);
                strbuf.append(": ");
                strbuf.append(value);
                strbuf.append(lineEnd);
            }
            strbuf.append(lineEnd);
            String str = strbuf.toString();
            // Encoded with the platform default charset, as is baos.toString() in readInfo.
            out.write(str.getBytes());
            out.flush();
        }
        catch(Exception e)
        {
            System.out.println("DeployController.writeInfo() : " +
                               data + " : " +
                               "Agent로 헤더 데이터 전송 중에 네트워크 오류가 발생하였습니다.");
            e.printStackTrace();
            // The thrown Exception carries no message or cause, and the details go only to the
            // console.
            throw new Exception();
        }
    }

    /**
     * 배포 서버에서 보낸 정보를 빈 줄이 나올 때까지 읽는다.
     * @param in 배포 서버로부터 배포정보를 읽어오는 InputStream
     * @return 배포와 관련된 정보를 저장 한 Hashtable
     */
    private Hashtable readInfo(InputStream in) throws Exception
    {
        Hashtable data = new Hashtable();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean isLineEnd = false;
        try
        {
            int read = -1;
            // Reads one byte at a time until an empty line (two newlines in a row) or end of
            // stream. At end of stream the entries read so far are returned.
            while( (read = in.read()) != -1 )
            {
                if(isLineEnd)
                {
                    if(read == '\n')
                    {
                        break;
                    }
                }
                if(read == '\n')
                {
                    isLineEnd = true;

                    String[] str;
                    str = Spliter.split(baos.toString(), ":" , 2);
                    // Key and value are trimmed, so "KEY: value" from writeInfo reads back as KEY
                    // mapped to "value". A repeated key keeps its last value.
                    data.put(str[0].trim(), str[1].trim());
                    baos.reset();
                }
                else
                {
                    isLineEnd = false;
                    baos.write(read);
                }
            }
            return data;
        }
        catch(Exception e)
        {
            System.out.println("DeployController.readInfo() : Agent로부터 헤더 수신 중에 네트워크 오류가 발생하였습니다.");
            e.printStackTrace();
            throw new Exception();
        }
    }
}
