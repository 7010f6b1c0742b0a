/*
 * Handles content requests that arrive on a socket. Each request method reads its parameters from
 * the CStringMap, queries or changes content through the controllers or the repository Request
 * call, and answers on the same CHiSocket. Lists, versions and attachment lists are built into a
 * buffer by m_DataFormatFactory and sent with an OK reply, and attachments are sent as files.
 * Lock, delete, workflow and redeploy actions reply with an OK header only, and
 * requestContentOperation picks among them by the socket's sub command. Checkout, register and
 * check-in are handed to separate objects that are started and left to finish the request.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Assert;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;
import elletia.fw.sql.RowSet;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.category.FolderMapController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.ContentSearchController;
import elletia.web.controller.environment.PolicyController;
import elletia.web.controller.task.TaskController;
import elletia.web.controller.workflow.ProcessController;

public class CContentOperation extends COperation implements RequestReference, DeployConstants, ISubCommand {
	public static final String				CONTENT_LIST_FILE_NAME		= "contentList.xml";

	/**
	 * Shared by the version list, attachment path, redeploy and delete handlers of this instance.
	 */
	public final ContentController			m_ContentCtrl				= new ContentController();
	public final FolderMapController		m_FolderMapCtrl				= new FolderMapController();
	public final AccessController			m_AccessCtrl				= new AccessController();


	static {
		// Runs once when the class is loaded, so TEMP_DIR exists before any request is handled;
		// the result of mkdirs is not checked.
		if (!TEMP_DIR.exists())
			TEMP_DIR.mkdirs();
	}

	/**
	 * Lists every content of the category in SEL_NODE_ID, newest update first, by counting the
	 * matches and then fetching them all as one page.
	 */
	public void requestContentList(CHiSocket hSocket, CStringMap cMap, boolean bMaxpage) throws CNotifyException, Exception {
		String categoryId = cMap.get("SEL_NODE_ID");
		int count = 0;
		RowSet rs = null;

		ContentSearchController controller = new ContentSearchController();
		Hashtable htCondition = new Hashtable();
		htCondition.put("SORTCOLUMN", "ORDER BY UPDATE_DATE");
		htCondition.put("SORTYPE", "DESC");
		htCondition.put("CATEGORY_ID", categoryId);
		htCondition.put("CONTENT_TYPE", "");
		count = controller.getNumberOfContents(htCondition);

		// When the count is 0 no select runs and rs stays null, so createContentList receives a
		// null row set for an empty category.
		if (count != 0) {
			// fetch every content of the category on a single page
			htCondition.put("TOTAL_COUNT", String.valueOf(count));
			htCondition.put("CURPAGE", String.valueOf(1));
			// The page size equals the count, e.g. 37 matches give CURPAGE 1 and PERPAGE 37, so
			// one page holds every row.
			htCondition.put("PERPAGE", String.valueOf(count));
			rs = controller.selectContentList(htCondition);
		}
		StringBuffer buff = m_DataFormatFactory.createContentList(rs, categoryId, bMaxpage);
		sendOKandBuffer(hSocket, buff);

	}

	public void requestVersionList(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		String contentId = cMap.get("CONTENT_ID");
		// A missing CONTENT_ID ends the request with a notify exception before any query runs.
		if (contentId == null)
			throw new CNotifyException("NO_CONTENT_ID", hSocket, NO_EXIST_CONTENT_ID);
		RowSet rs = m_ContentCtrl.selectContentVersionList(contentId);
		StringBuffer buff = m_DataFormatFactory.createContentVersionListSML(rs, contentId);
		sendOKandBuffer(hSocket, buff);

	}

	/**
	 * Builds a search condition from the CONT_ fields and sends at most the first page of 100
	 * results; categoryId stays null because the search is not tied to a category.
	 */
	public void requestSearchContentList(CHiSocket hSocket, CStringMap cMap, boolean bMaxpage) throws CNotifyException, Exception {
		String categoryId = null;
		String contentState = cMap.get("CONT_STATE");
		String periodType = cMap.get("CONT_SEARCH_TYPE");//create update
		String siteID = cMap.get("CONT_SITEID");
		String startDate = cMap.get("CONT_DAILY_START");
		String endDate = cMap.get("CONT_DAILY_END");
		String updateUserName = cMap.get("CONT_AMENDER_NAME");
		String contentName = cMap.get("CONT_NAME");

	
		ContentSearchController contentSearchCtrl = new ContentSearchController();
		Hashtable htCondition = new Hashtable();
		htCondition.put("TOTAL_COUNT", String.valueOf(100));//search Max number
		htCondition.put("CURPAGE", String.valueOf(1));
		htCondition.put("PERPAGE", String.valueOf(100));
		// CONT_STATE and CONT_SEARCH_TYPE must parse as integers; a missing or non-numeric value
		// throws NumberFormatException before any search runs.
		int conStateInt = Integer.parseInt(contentState);
		
		// State codes 1 to 4 map to WIP, STAGING, APPROVED and ACTIVE; any other number adds no
		// CONTENT_STATE condition.
		switch(conStateInt){
			case 1 :
				htCondition.put("CONTENT_STATE","WIP");
				break;
			case 2 :
				htCondition.put("CONTENT_STATE","STAGING");
				break;
			case 3 :
				htCondition.put("CONTENT_STATE","APPROVED");
				break;
			case 4 :
				htCondition.put("CONTENT_STATE","ACTIVE");
				break;
		}

		int periedTypeInt = Integer.parseInt(periodType);

		// Only 0 and 1 set PERIOD_TYPE; other numbers leave it out of the condition.
		switch(periedTypeInt){
			case 0 :
				htCondition.put("PERIOD_TYPE","CREATE_DATE");
				break;
			case 1 :
				htCondition.put("PERIOD_TYPE","2");
				break;
		}

		// Each optional filter is added only when it is present and non-empty, so blank form
		// fields do not narrow the search.
		if(startDate!=null && !startDate.equals(""))
			htCondition.put("START_DATE",startDate);
		if(endDate!=null && !endDate.equals(""))
			htCondition.put("END_DATE", endDate);
		if(updateUserName!=null && !updateUserName.equals(""))
			htCondition.put("UPDATE_USER_NAME", updateUserName);
		if(contentName!=null && !contentName.equals(""))
			htCondition.put("KEYWORD", contentName);
		if(siteID != null  && !siteID.equals(""))
			htCondition.put("SITE_ID", siteID);

		// USER_ID and USER_TYPE are put unconditionally, and Hashtable.put throws
		// NullPointerException if either is missing from the map.
		htCondition.put("USER_ID",cMap.get("USER_ID"));
		htCondition.put("USER_TYPE",cMap.get("USER_TYPE"));

		RowSet rs = contentSearchCtrl.searchContentList(htCondition);
		System.out.println(htCondition+" SearchList :: " + rs);
		StringBuffer buff = m_DataFormatFactory.createContentList(rs, categoryId, bMaxpage);
		sendOKandBuffer(hSocket, buff);

	}


	/**
	 * Sends one attachment, found by FILE_ID in ATTACH_FILE and resolved to a file under the
	 * content's path for the given version and category.
	 */
	public void requestContentFile(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		String fileId = cMap.get("FILE_ID");
		String contentId = cMap.get("CONTENT_ID");
		String version = cMap.get("VERSION");
		String categoryId = cMap.get("CATEGORY_ID");
		String isFileRename = cMap.get("FILE_RENAME");

		Assert.isNotNull(fileId);
		// A non-empty VERSION is cut to its first three characters, e.g. 1.25 becomes 1.2, and
		// substring throws if the value is shorter than three characters.
		if(version!=null && !version.equals(""))
			version = version.substring(0,3);

		// get attach information from repository
		Hashtable param = new Hashtable();
		param.put("ATTACH_FILE_ID", fileId);
		RowSet rs = (RowSet)Request.request(SELECT, "ATTACH_FILE", param);

		if (rs == null || rs.size() == 0){
			throw new CNotifyException("NO_ATTACH_FILE",hSocket,1);
		}

		// Only the FILE_NAME of the first matching row is used; if that file is not on disk, the
		// notify message carries its absolute path.
		File attachFile = new File(m_ContentCtrl.getContentPath(contentId, version, categoryId), rs.getRow(0).getString("FILE_NAME"));
		if(!attachFile.exists()){
			throw new CNotifyException("NO_ATTACH_FILE:"+attachFile.getAbsolutePath(),hSocket,1);
		}
		// Only the exact string true in FILE_RENAME sends the file under the alias that rename
		// builds from the stored name and the truncated version; any other value sends it under
		// its own name.
		if(isFileRename!=null && isFileRename.equals("true")){
			sendOKandFileOfAlias(hSocket,attachFile,rename(rs.getRow(0).getString("FILE_NAME") , version));
		}
		else{
			sendOKandFile(hSocket,attachFile);
		}
	}

	/**
	 * Lists the attachments of one content version from ATTACH_FILE, selected by DATA_ID,
	 * DATA_TYPE CONTENT and VERSION.
	 */
	public void requestContentFileList(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
	
		StringBuffer buff = null;
		try{
			String contentId = cMap.get("CONTENT_ID");
			String version = cMap.get("VERSION");

			if (contentId == null) {
				throw new CNotifyException("CONTENT_ID : " + contentId, hSocket, CONTENT_ID_NULL);
			}

			// Same three-character truncation as in requestContentFile.
			if(version!=null && !version.equals(""))
				version = version.substring(0,3);

			// get attach information from repository
			Hashtable param = new Hashtable();
			param.put("DATA_ID", contentId);
			param.put("DATA_TYPE", "CONTENT");
			// Hashtable.put throws NullPointerException on a null value, so a missing VERSION
			// fails here and is reported as FAIL_TO_CREATE_CONTENT_FILE_SML by the catch below.
			param.put("VERSION", version);
			RowSet rs = (RowSet)Request.request(SELECT, "ATTACH_FILE", param);
			System.out.println("file list param "+param+" rs = "+rs);
			buff = m_DataFormatFactory.createContentFileListSML(rs);
		}catch(CNotifyException e){
			throw e;
		}catch(Exception e){
			throw new CNotifyException("FAIL_TO_CREATE_CONTENT_FILE_SML", hSocket, FAIL_TO_CREATE_CONTENT_FILE_SML);
		}
		sendOKandBuffer(hSocket, buff);
	}

	public void requestCheckout(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		// The CheckOut object is started and this method returns without writing a reply itself;
		// register and check-in below work the same way.
		CheckOut checkOut = new CheckOut(hSocket, cMap);
		checkOut.start();
	}

	public void requestRegister(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		Register register = new Register(hSocket, cMap);
		register.start();
	}

	public void requestCheckIn(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		CheckIn checkIn = new CheckIn(hSocket, cMap);
		checkIn.start();
	}

	public void requestReleaseLock(CHiSocket hSocket, CStringMap cMap) throws Exception {
		String contentId = cMap.get("CONTENT_ID");
		String userId = cMap.get("USER_ID");
		
		// The lock is released through a ContentAssistant for the same user and content, and the
		// OK header is sent only if that call returns without throwing.
		ContentAssistant assist = new ContentAssistant(userId,contentId);
		assist.releaseLock(contentId,userId);

		sendOKHeader(hSocket);
		return;
	}

	public void requestReDeploy(CHiSocket hSocket, CStringMap cMap) throws Exception {
		String contentId = cMap.get("CONTENT_ID");
		String userId = cMap.get("USER_ID");
		// Redeploys the single content to TEST_SERVER with DEFAULT_DEPLOY_CLASSIFIER; the id is
		// copied into a new ArrayList, so the controller gets a resizable list rather than the
		// fixed-size one from Arrays.asList.
		m_ContentCtrl.deployContent(DEPLOY_CONTENT, DEFAULT_DEPLOY_CLASSIFIER, null, TEST_SERVER, new ArrayList(Arrays.asList(new String[] {contentId})), null, null, userId);
		sendOKHeader(hSocket);
		return;
	}

	public void requestDelete(CHiSocket hSocket, CStringMap cMap) throws Exception {
		String contentId = cMap.get("CONTENT_ID");
		String userId = cMap.get("USER_ID");

		// the delete range comes from the content deletion policy
		PolicyController policyController = new PolicyController();
		String deleteRange = null;

		Hashtable data = new Hashtable();
		data.put("POLICY_TYPE", "DELETE_CONTENT");
		data.put("IS_POLICY", "Y");

		// The first DELETE_CONTENT policy row with IS_POLICY Y supplies POLICY_LEVEL as the delete
		// range; with no such row deleteRange stays null.
		RowSet rsDeleteContentPolicy = policyController.select(data);

		if (rsDeleteContentPolicy != null && rsDeleteContentPolicy.size() > 0) {
			deleteRange = rsDeleteContentPolicy.getRow(0).getString("POLICY_LEVEL");
		}
		String [] contentList = {contentId};

		// Without a policy range nothing is deleted, yet the OK header is still sent below.
		if (contentList != null && contentList.length > 0 && deleteRange != null) {
			TaskController taskController = new TaskController();
			// Tasks are removed through deleteTask with REVIEW and WIP before the content itself
			// is deleted.
			taskController.deleteTask(contentList, "REVIEW", "WIP");		
			
			// The policy query map is cleared and reused as the delete request, so none of the
			// policy keys reach deleteContent.
			data.clear();
			data.put("CONTENT_LIST", contentList);
			data.put("USER_ID", userId);
			data.put("DELETE_RANGE", deleteRange);		
			
			m_ContentCtrl.deleteContent(data);
		}
		sendOKHeader(hSocket);
		return;
	}

	// dispatches on the sub command: 1 release lock, 2 delete, 3 workflow, 4 redeploy
	public void requestContentOperation(CHiSocket hSocket, CStringMap cMap) throws Exception {
		// A sub command outside the four cases falls to default and returns without sending any
		// reply.
		switch(hSocket.getProperty().m_nSubCommand) {
			case CONT_LOCK :
				requestReleaseLock(hSocket, cMap);
				break;
			case CONT_DELETE :
				requestDelete(hSocket, cMap);
				break;
			case CONT_APPROVAL :
				 requestWorkflow(hSocket, cMap);
				break;
			case CONT_DEPLOY :
				requestReDeploy(hSocket, cMap);
				break;
			default :
				break;
		}
		return;
	}
	/**
	 * Starts the requested workflow for the content.
	 */
	public void requestWorkflow(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		String contentId = cMap.get("CONTENT_ID");
		String userId = cMap.get("USER_ID");
		String workType = cMap.get("WORKFLOW_TYPE");
		// The workflow type is checked first, so a null or empty WORKFLOW_TYPE stops the request
		// before any process starts.
		if(workType ==null || workType.equals("")){
			throw new CNotifyException("Err WorkType Is Not Exist. ID : "+workType,hSocket,NO_EXIST_WORK_TYPE);
		}
		Hashtable params = new Hashtable();
		// The content id is sent with a trailing bar, e.g. C100 becomes C100|.
		params.put("CONTENT_ID", contentId+"|");
		params.put("PROCESS_ID", workType);
		params.put("USER_ID", userId);
		
		ProcessController processCtrl = new ProcessController();
		processCtrl.startWorkflowMessage(params);
		sendOKHeader(hSocket);
		return;
	}	
}
