package elletia.web.controller.workflow;

import java.util.ArrayList;

/**
 * An approval process as edited on screen: its id and name, the author notified on EDIT, and one
 * ProcessApprovalLevelInfo per approval level, in level order.
 */
public class ApprovalProcessInfo
{
	private String processID = null;
	private String processName = null;
	private String authorID = null;
	private ArrayList levelInfoList = new ArrayList();

	public String getProcessID() {
		return processID;
	}
	public void setProcessID(String processID) {
		this.processID = processID;
	}

	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getAuthorID() {
		return authorID;
	}
	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	public ArrayList getLevelInfoList() {
		return levelInfoList;
	}
	public void setLevelInfoList(ArrayList levelInfoList) {
		this.levelInfoList = levelInfoList;
	}
}
