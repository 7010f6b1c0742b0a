/*
 * Holds one deployment status row as display-ready values. DeployStatusController builds it with
 * counts and dates already turned into strings, using "-" when a value is missing.
 */
package elletia.web.controller.deploy;

public class DeployStatusEntity{

	String m_deployID;
	String m_userID;
	int m_deployCmd;
	int m_status;
	String m_contentCount;
	String m_agentCount;
	String m_startDate;
	String m_finishDate;
	
	public DeployStatusEntity(
		String deployID,
		String userID,
		int deployCmd,
		int status,
		String contentCount,
		String agentCount,
		String startDate,
		String finishDate
	){
		m_deployID = deployID;
		m_userID = userID;
		m_deployCmd = deployCmd;
		m_status = status;
		m_contentCount = contentCount;
		m_agentCount = agentCount;
		m_startDate = startDate;
		m_finishDate = finishDate;
	}

	public String getDeployID(){
		return m_deployID;
	}
	
	public String getUserID(){
		return m_userID;
	}
	
	public int getDeployCmd(){
		return m_deployCmd;
	}
	
	public int getStatus(){
		return m_status;
	}
	
	public String getContentCount(){
		return m_contentCount;
	}
	
	public String getAgentCount(){
		return m_agentCount;
	}
	
	public String getStartDate(){
		return m_startDate;
	}

	public String getFinishDate(){
		return m_finishDate;
	}
	
	/**
	 * Maps status codes 1 to 6 to Korean labels: receiving request, preparing, deploying, waiting,
	 * complete and failed. Any other code gives an empty string, not null.
	 */
	public String getStatusString(){
		String statusText = "";
		switch(m_status){
			case 1:
				statusText = "요청 수신중";
				break;
			case 2:
				statusText = "배포 준비중";
				break;
			case 3:
				statusText = "배포 진행중";
				break;
			case 4:
				statusText = "배포 대기중";
				break;
			case 5:
				statusText = "배포 완료";
				break;
			case 6:
				statusText = "배포 실패";
				break;
			default:
		}
		return statusText;
	}
}
