package elletia.web.controller.workflow;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ProcessApprovalLevelInfo
{

	private int processLevel = 0; 
	private int 	  threshold     = 0;
    private ArrayList userList    = new ArrayList();  //approverList   
    
	/**
	 * @return Returns the userList.
	 */
	public ArrayList getUserList() {
		// Returns the live list, so changes by the caller show up in the generated XML.
		return userList;
	}
	/**
	 * @param userList The userList to set.
	 */
	public void setUserList(ArrayList userList) {
		this.userList = userList;
	}
	/**
	 * @param userLists
	 * @param seperator
	 */
	public void setUserList(String userLists, String seperator) {
		// seperator is a set of delimiter characters: with ",;" both split. Empty tokens are
		// dropped. The current list is cleared in place, so a list given to setUserList(ArrayList)
		// is emptied too.
		StringTokenizer token = new StringTokenizer(userLists,seperator);
		userList.clear();
		
		while(token.hasMoreElements()) {
			userList.add(token.nextToken());
		}
	}

	
	/**
	 * @return Returns the level.
	 */
	public int getProcessLevel() {
		return processLevel;
	}
	/**
	 * @param processLevel The level to set.
	 */
	public void setProcessLevel(int processLevel) {
		this.processLevel = processLevel;
	}


	/**
	 * @return Returns the threshold.
	 */
	public int getThreshold() {
		return threshold;
	}
	/**
	 * @param threshold The threshold to set.
	 */
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public String toString() {
		return "level:"+processLevel+",threshold:"+threshold+",userList:"+userList;
	}
}
