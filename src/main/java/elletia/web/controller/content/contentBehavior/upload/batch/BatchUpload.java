package elletia.web.controller.content.contentBehavior.upload.batch;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.util.Assert;
import elletia.beans.util.Spliter;
import elletia.beans.xml.BatchUploadDOMReader;
import elletia.beans.xml.UploadFileReader;
import elletia.fw.sql.RowSet;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.contentBehavior.upload.UploadBehavior;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.Category;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;
import elletia.web.controller.search.SearchDBController;
import elletia.web.controller.storage.StorageController;
import elletia.web.controller.template.EntryTemplateController;
import elletia.web.controller.workflow.ProcessController;

/**
 * 일괄 업로드를 위한 public class 이다.
 */
public class BatchUpload extends UploadBehavior {

	/**
	 * @see elletia.web.controller.content.contentBehavior.Behavior#execute(Session, String, Hashtable, List)
	 */
	@Override
	public Content execute(Session session, String content_ID, Hashtable argument, List successID) {

		Content content = null;
		boolean success = true;
		
		Hashtable receivedContentInfo = null;

		
		try {
			// Removing the row from contentListFileData means each content row is handed out once.
			// The incoming argument value is replaced by that row.
			argument = (Hashtable)session.contentListFileData.remove(content_ID);
			// 1. 파라미터 처리 
			
			//session.deployInfoTable.size() 가 0 이면 real 서버에 배포할 게 없는 것이당...
			
			int count = 0;
			Enumeration deployKeys = session.deployInfoTable.keys();
	        // Each site works on its own clone of the row because assignData removes every key
	        // from the table it gets. Without the clone, the second site would find an empty row.
	        // Hashtable.clone is shallow, so nested tables are still shared.
	        while(deployKeys.hasMoreElements()) {
	        	
	        	// 사이트마다 원본 인자를 복사해서 사용한다.
	        	Hashtable siteArgument = (Hashtable) argument.clone();
	        	
	        	// ROOT_CATEGORY_ID, SITE_ID, deployServerList, newContentState
	        	String tmpSite_ID = (String)deployKeys.nextElement();
		        SiteDeployInfo siteDeployInfo = (SiteDeployInfo)session.deployInfoTable.get(tmpSite_ID);
		        String rootCategory_ID = siteDeployInfo.rootCategoryID;
		        // deployServerList collects every server of every site with no duplicates. It is
		        // later used as the target list in deployContent.
		        for(int i=0; i<siteDeployInfo.serverList.size(); i++)
		        {
		        	if(!session.deployServerList.contains(siteDeployInfo.serverList.get(i)))
		        	{
		        		session.deployServerList.add(siteDeployInfo.serverList.get(i));
		        	}
		        }
		        siteArgument.put("ROOT_CATEGORY_ID", rootCategory_ID);
				siteArgument.put("SITE_ID", tmpSite_ID);
				// NEW_STATE is "APPROVED" when any server of the site is in the REAL group, and
				// "WIP" otherwise or when the site has no servers.
				siteArgument.put("NEW_STATE", getContentState(siteDeployInfo.serverList));
		        
		        log.log(command, "BatchUpload.execute content_ID = " + content_ID, Log.HIGH_LEVEL);

				// 2. 파라미터 유효성 검사
				checkArgument(session, siteArgument);
				
				// 3. 컨텐츠 객체를 생성한다. 
				if(content_ID == null) {
					// Only the first site can fill a null content_ID. Later sites reuse that
					// value.
					content_ID = (String)((Hashtable)siteArgument.get("MP_INFO")).get("CONTENT_ID");
				}
				content = createContentInstance(session, content_ID, siteArgument);
				
				//session.deployInfoTable.size() 가 0 이면 배포할게 없어서 이 리스트는 비어 있을 것이당...
				siteDeployInfo.contentList.add(content.getID());
				
				// checkin 한다.
				doExecute(session, content, siteArgument);
				
				// One ID is added per site, so a row deployed to three sites adds three IDs.
				successID.add(content.getID());
				
				//deploy content만들기
				session.deployContentMap.put(content.getID(), content);
				
				//Business Object 객체, 파일 및 디렉토리 생성
				if(receivedContentInfo == null) {
					//receivedContentInfo를 위한 content파일은 한번만 전송받는다.
					receivedContentInfo = session.receiveBatchFiles(siteArgument, content);
					
				} else {
					
					//그리고 나서 그걸 복사해서 나머지 site의 content repository에 copy해준다.
					
					copyMultiSiteContent(receivedContentInfo, content);
				}
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
			success = false;
		} 

		actionFinished(session, content, success);
		return content;			
	}
	
	/**
	 * 인자를 변환하여 새로운 메소드 인자로 입력한다.
	 * 배포 사이트 정보와 컨텐츠 목록을 session에 저장하고,
	 * 컨텐츠 목록의 키를 DATA_COUNT, DATA0, DATA1 ... 인자로 넣는다.
	 * 
	 * 각 사이트의 정보는 COMMON 파일에서 읽은 (Hashtable)session.m_commonInfo.get(site_id) 에 있다.
	 */
	@Override
	public Hashtable convertArgument(Session session, Hashtable argument)
		throws Exception {

			session.versionUpdateType = (String)argument.get("ME_VERSION_UPDATE_TYPE");
			
			// 파라미터에 SITE 정보를 담고 있는 각 사이트의 Hashtable을 저장한다. 
			session.deployInfoTable = setDeploySiteInfo(session);
			
			Assert.isNotNull(session.deployInfoTable);

			// 컨텐츠 목록 XML을 읽어 session에 저장한다.
			session.contentListFileData = loadXMLInfo(session, argument, "CONTENT_INFORMATION", "CONTENT");
			
			if(session.contentListFileData != null) {
				// Keys are numbered in Hashtable enumeration order as DATA0 to DATA(n-1), and
				// DATA_COUNT equals n. An empty list gives "0". A null list leaves argument
				// unchanged.
				int i = 0;
				argument.put("DATA_COUNT", String.valueOf(session.contentListFileData.size()));
				Enumeration keys = session.contentListFileData.keys();
				while(keys.hasMoreElements()) {
					argument.put("DATA"+(i++), (String)keys.nextElement());
				}
				
				return argument;
			} else {
				// 컨텐츠 목록을 읽지 못했을 때
				return argument;
			}
	}
	
	/**
	 * 일괄 업로드 컨텐츠를 위한 service request data를 읽는다. 
	 * @return Hashtable 
	 */
	@Override
	public Hashtable readData(Session session) throws Exception {

		Hashtable argument = session.readData();
		
		// A content set is handed off whole, and null is returned instead of the argument.
		if ((argument.get("IS_CONTENT_SET") != null) && (((String)argument.get("IS_CONTENT_SET")).equals("Y")))
		{
			Behavior.batchUploadContentSet.execute(session, argument, contentController);
			return null;
		}
		else
		{
			// 일괄 업로드에 사용되는 사이트 정보를 가져오고 session에 저장한다. 
			// upload 된 파일을 read 하여 session에 저장한다. 
			session.m_commonInfo = loadXMLInfo(session, argument, "COMMON", "SITE_INFO");
		}
		
		return argument;
	}
	
	/**
	 * 인자 분류를 목적으로 입력한다. 메타 확장 인자를 분류한다.
	 * 
	 */
	public void assignData(Hashtable argument, Hashtable mp, Hashtable me, Hashtable bp)
		throws Exception {
			// 파라미터들을 정해진 항목에 따라 분류 - 원래 인자에서는 지운다.
			String key = null;
			String value = null;
			
			//////// Workflow와 배포일자 체크 //////////
			EntryTemplateController entryTemplateController = new EntryTemplateController();
			
			String deploy_date = (String)argument.get("DEPLOY_DATE");
			
			// DEPLOY_DATE may carry "date,workflow". It is split only when there are exactly two
			// parts, so "IMMEDIATE,3" gives DEPLOY_DATE "IMMEDIATE" and WORKFLOW "3". Any other
			// form is left unchanged.
			if (deploy_date != null && !deploy_date.equals("")) {
				String[] orders = deploy_date.split(",");
				if (orders != null && orders.length == 2) {
					argument.put("DEPLOY_DATE",orders[0]);
					argument.put("WORKFLOW",orders[1]);
				}					
			}
			
			
			// read before the loop below removes it from argument
			String entryTemplateID = (String)argument.get("ENTRY_TEMPLATE_ID");
			Enumeration keys = argument.keys();
			
			while(keys.hasMoreElements()) {
				key = (String)keys.nextElement();

				value = (String)argument.remove(key);

				// Keys starting with an underscore go to ME_INFO with the underscore dropped, so
				// "_AUTHOR" becomes "AUTHOR". FILE_NAME goes to BP_INFO, and every other key goes
				// to MP_INFO, including SITE_ID, FULL_PATH and ROOT_CATEGORY_ID.
				if(key.startsWith("_")) {
					//ME_INFO
					me.put(key.substring(1), value);					
				}else if(key.equals("FILE_NAME")){
					//BP_INFO
					
					//첨부파일 이름 엔트리는 첨부파일을 넣을 수 없다면 업로드 해도 의미 없으므로 DB에 null로 넣지 않고 예외를 일으킨다.
					RowSet rs = entryTemplateController.selectEntryProperties(
						entryTemplateID,
						"BP",
						"6");
					
					if(rs == null || rs.size() == 0) {
						
						throw new Exception("선택된 입력템플릿에 첨부파일 엔트리가 없습니다.");
						
					}
					
					// The attachment name is stored under "BP_" plus the PARAMETER of the first
					// type "6" BP entry, for example "BP_FILE1" when PARAMETER is "FILE1".
					bp.put("BP_"+rs.getRow(0).getString("PARAMETER"), value);
					// the content's own file name too, which receiveBatchFiles asks the client for
					mp.put(key, value);

				}else {
					//MP_INFO
					mp.put(key, value);
				}
			}
			
			// This only ever sets insertSearchData to true. Nothing here clears it.
			String ETID = (String)mp.get("ENTRY_TEMPLATE_ID");
			
			if(ETID != null) {
				Hashtable param = new Hashtable();
				param.put("ENTRY_TEMPLATE_ID", ETID);
				RowSet rs = entryTemplateController.select(param);
				if(rs != null && rs.size() > 0) {
					if(rs.getRow(0).getString("IS_INSERT_SEARCH").equals("Y")) {
						insertSearchData = true;
					}
				}
			}
	}
	/**
	 * 인자를 분류하고 컨텐츠가 등록될 카테고리와 기존 컨텐츠를 찾아
	 * MP_INFO, ME_INFO, BP_INFO, B_INSERT 정보를 argument에 넣어준다.
	 * 
	 * 새로운 컨텐츠인지 기존의 컨텐츠를 수정하는건지 여부에 따라서 메타데이터 처리 방법이 다르다.
	 */
	@Override
	public void checkArgument(Session session, Hashtable argument)
		throws Exception {
			
			String content_ID = null;
		
			Hashtable mp = new Hashtable();
			Hashtable me = new Hashtable();
			Hashtable bp = new Hashtable();
			Hashtable selectParam = new Hashtable();						
		
			RowSet rs = null;
		
			assignData(argument, mp, me, bp);
		
			////////// 콘텐츠 등록 시 필요한 카테고리 정보를 찾는다. /////////
			String siteID = (String)mp.remove("SITE_ID");
			String categoryID = null;

			String fullPath = (String)mp.remove("FULL_PATH");
			session.processID = (String)mp.remove("WORKFLOW");

			// A trailing slash is dropped, so "/news/" becomes "/news". A path that is exactly "/"
			// is kept unchanged.
			if(fullPath.length() != 1 && fullPath.endsWith("/")) {
				fullPath = fullPath.substring(0, fullPath.length()-1);
			}
			// 사이트의 루트 카테고리 정보	
			String rootCategory_ID = (String)mp.remove("ROOT_CATEGORY_ID");   
			String newState = (String)mp.remove("NEW_STATE");
			String deployDate = (String)mp.remove("DEPLOY_DATE");

		
			String rootFullPath = "";
		
			//기본으로 등록된 루트카테고리를 선택했는지 여부에 따라 조건을 나눈다.
			if(!rootCategory_ID.equals("0")) {
				selectParam.clear();
				selectParam.put("_COLUMNS", "FULL_PATH");
				selectParam.put("SITE_ID", siteID);
				selectParam.put("CATEGORY_ID", rootCategory_ID);
				rs =
					(RowSet)Request.request(
						Request.SELECT,
						"CATEGORY",
						selectParam);
		
				if(rs != null && rs.size() > 0) {
					rootFullPath = rs.getRow(0).getString("FULL_PATH");
				} else {
					System.out.println("BatchUpload.checkArgument() : 컨텐츠가 실제 등록 될 카테고리의 최상위 카테고리를 찾기 위한 정보 : " + selectParam);
					System.out.println("BatchUpload.checkArgument() : Error : insertBatchContentMetaData() : 컨텐츠가 실제 등록 될 카테고리의 최상위 카테고리를 찾을 수 없습니다.");	
					throw new Exception("컨텐츠가 실제 등록 될 카테고리의 최상위 카테고리를 찾기 위한 정보 :");
				}
			} 
		
			selectParam.clear();
			selectParam.put("SITE_ID", siteID);
			// With root "0" the path is used without its leading slash, so "/news" becomes "news".
			// Otherwise the root's FULL_PATH is prefixed, so root "site" and "/news" give
			// "site/news", and "/" alone maps to the root path itself.
			if(rootCategory_ID.equals("0")) {
				if(fullPath.startsWith("/")) {
					selectParam.put("FULL_PATH", fullPath.substring(1));
				} else {
					selectParam.put("FULL_PATH", fullPath);
				}
			} else {
				if(fullPath.equals("/")) {
					selectParam.put("FULL_PATH", rootFullPath);
				} else {
					selectParam.put("FULL_PATH", rootFullPath + fullPath);	
				}
			}
			selectParam.put("STATUS", "A");
			
			rs =
				(RowSet)Request.request(
					Request.SELECT,
					"CATEGORY",
					selectParam);
		
			// If no active category matches, this only logs. No exception is thrown, and argument
			// gets no MP_INFO or B_INSERT entry.
			if(rs != null && rs.size() > 0) {
				boolean bInsert = true;
				categoryID = rs.getRow(0).getString("CATEGORY_ID");
				String state = null;
				String version = (String)mp.get("VERSION");
				String fileName = (String)mp.get("FILE_NAME");
				String create_date = "";
			
				// 기존에 존재하는 content를 가져온다.
				selectParam.clear();
				selectParam.put("STATUS", "A");
				selectParam.put("CATEGORY_ID", categoryID);
				selectParam.put("NAME", mp.get("NAME"));
				selectParam.put("ENTRY_TEMPLATE_ID", mp.get("ENTRY_TEMPLATE_ID"));
				
				rs =
					(RowSet)Request.request(
						Request.SELECT,
						"CONTENT",
						selectParam);
		
				// An active content with the same category, name and entry template is updated
				// instead of inserted.
				if(rs != null && rs.size() > 0) {
					bInsert = false;
					content_ID = rs.getRow(0).getString("CONTENT_ID");
					state =	rs.getRow(0).getString("CONTENT_STATE");
					version = rs.getRow(0).getString("VERSION");
					create_date = rs.getRow(0).getString("CREATE_DATE");
				}
			
				// 파라미터 채우기
				mp.put("CATEGORY_ID", categoryID);
			
				if("IMMEDIATE".equals(deployDate)) {
					mp.put("DEPLOY_TYPE", "IMMEDIATE");
					mp.put("DEPLOY_DATE_HOUR", "00");
					mp.put("DEPLOY_DATE_MINUTES", "00");
				} else {
					mp.put("DEPLOY_TYPE", "SPECIFIED");
					// deployDate is sliced by position: characters 0-9 are the date, 11-12 the
					// hour and 14-15 the minutes. It must be at least 16 characters long, or
					// substring throws.
					mp.put("DEPLOY_DATE", deployDate.substring(0,10));
					mp.put("DEPLOY_DATE_HOUR", deployDate.substring(11,13));
					mp.put("DEPLOY_DATE_MINUTES", deployDate.substring(14,16));
				}
			
				mp.put("EXPIRE_DATE_HOUR", "00");
				mp.put("EXPIRE_DATE_MINUTES", "00");
				mp.put("STATUS", "A");
				mp.put("CONTENT_STATE", "WIP");
				mp.put("CONTENT_TYPE", "XML");
				mp.put("CREATE_USER_ID", session.getUserID());
				mp.put("UPDATE_USER_ID", session.getUserID());
				
				String sys_date = (String)Request.request(Request.SYSTEM, "DATE", null);
			
				if(mp.get("UPDATE_DATE") == null) {
					mp.put("UPDATE_DATE", sys_date);
				}
				
				if(bInsert) {
					if(mp.get("CREATE_DATE") == null) {
						mp.put("CREATE_DATE", sys_date);
					}
					// On insert, any CONTENT_ID supplied in the row is dropped.
					mp.remove("CONTENT_ID");
				} else {
					// On update, a missing CREATE_DATE is taken from the stored row, and
					// CONTENT_ID and VERSION come from the stored row.
					if(mp.get("CREATE_DATE") == null) {
						mp.put("CREATE_DATE", create_date);
					}
					mp.put("CONTENT_ID", content_ID);
					mp.put("VERSION", version);
					
					if(session.versionUpdateType != null) {
						me.put("ME_VERSION_UPDATE_TYPE", session.versionUpdateType);
					}
					
					// The new version is computed before the state check, but VERSION is replaced
					// only after the check passes.
					String newVersionStr = contentController.getNewContentVersion(content_ID, version, state, session.versionUpdateType);
					// 업데이트할 수 없는 상태이면 예외를 일으킨다.
					if(!isAvailableUpdate(content_ID, state)) { 
						System.out.println("BatchUpload.checkArgument() : 이미 등록 되어 있는 컨텐츠가 STAGING | REJECTED | LOCK 상태이므로 등록(업데이트) 될수 없습니다. - CONTENT_ID : " + content_ID);
						throw new Exception("이미 등록 되어 있는 컨텐츠가 STAGING | REJECTED | LOCK 상태이므로 등록(업데이트) 될수 없습니다. - CONTENT_ID : " + content_ID);
					}
					mp.put("VERSION", newVersionStr);
				}
			
				argument.put("MP_INFO", mp);
				argument.put("ME_INFO", me);
				argument.put("BP_INFO", bp);		
				argument.put("B_INSERT", String.valueOf(bInsert));
				argument.put("LOCAL_PATH", mp.get("LOCAL_PATH"));		
			} else {
				System.out.println("BatchUpload.checkArgument() : 컨텐츠가 실제 등록 될 카테고리를 찾기 위한 정보 : " + selectParam);
				System.out.println("BatchUpload.checkArgument() : MetaData : " + mp);
				System.out.println("BatchUpload.checkArgument() : Error : insertBatchContentMetaData() : 카테고리를 찾을 수 없습니다.");	
			}
	}
		
	/**
	 * Content 객체를 생성한다. 
	 * @return Content 객체의 인스턴스를 리턴한다.
	 */
	@Override
	public Content createContentInstance(Session session, String content_ID, Hashtable argument) throws Exception {
		// 컨텐츠 객체 생성
		Content content = new Content(new ElletiaContentImpl(session.getUserID(), 
			argument, 
			session.categoryMap, 
			log),
			policy);
		String b_insert = (String)argument.get("B_INSERT");
		if(b_insert.equals("false")) {
			// 기존 컨텐츠 이면...기존 컨텐츠 ID를 등록해 준다.
			content.setID((String)((Hashtable)argument.get("MP_INFO")).get("CONTENT_ID"));
		}
		return content;
	}

	/**
	 * 컨텐츠에 대한 변경 작업을 수행한다.
	 */
	@Override
	public void action(Session session, Content content, Hashtable argument) throws Exception {
		
		String b_insert = (String)argument.get("B_INSERT");
		if(b_insert.equals("true")) {
			content.insert();
		} else {
			content.update(session.versionUpdateType, true);
		}		
		
		//update와 insert시 jsp에서 파일을 보낼때 처리 부분
		Hashtable sendData = new Hashtable();
		// When the content has no ID after insert or update, the client is told there is no target
		// file, and the content's file name is sent with it.
		if(content.getID() == null) {
			sendData.clear();
			//자바스크립트 메소드 파라미터
			sendData.put("TARGET_FILE", "NONE");
			sendData.put("TARGET_FILE_NAME", content.getFileName());
			session.sendData(sendData);

		}
		
		policy.apply(content, PolicyConstant.VERSION_POLICY);

	}
	
	/**
	 * XML데이터를 읽는다.
	 */
	protected Hashtable loadXMLInfo(Session session, Hashtable args, String rootElement, String childElement)
			throws Exception {

			File file = session.setFile("TEMPFILE");

			UploadFileReader ufr = null;

			// The content and category lists are read with the DOM reader, and childElement is
			// ignored on that path. Any other root, such as COMMON, is read as a table keyed by
			// childElement.
			if(rootElement.equals("CONTENT_INFORMATION") || rootElement.equals("CATEGORY_INFORMATION")) {

				BatchUploadDOMReader docReader = new BatchUploadDOMReader(file);

				return docReader.getDocData();

			} else {
				ufr = new UploadFileReader(
					new FileInputStream(file),
					rootElement,
					childElement,
					new Hashtable());

				return ufr.getTableSources(); 
			}
		}

	/**
	 * 배포 사이트 각 각의 정보를 뽑아 로컬 변수에 저장한다.
	 */
	private Hashtable setDeploySiteInfo(Session session)
	{
		Hashtable deployInfoTable = new Hashtable();
				
		Enumeration siteKeys = session.m_commonInfo.keys();

		while(siteKeys.hasMoreElements())
		{
			String siteID = (String)siteKeys.nextElement();
			Hashtable siteInfo = (Hashtable)session.m_commonInfo.get(siteID);
	        String rootCategory_ID = (String)siteInfo.get("ROOT_CATEGORY_ID");   
	        String serverList = (String)siteInfo.get("SERVER_LIST");
			// SERVER_LIST is dash-separated, so "1-2-3" gives servers "1", "2" and "3". A null
			// split result leaves the site with no servers.
			String []splitedServerList = Spliter.split(serverList, "-");
	        
	        SiteDeployInfo siteDeployInfo = new SiteDeployInfo(siteID, rootCategory_ID);

	        if(splitedServerList != null)
	        {
				for(int i=0; i < splitedServerList.length; i++)
				{
					siteDeployInfo.serverList.add(splitedServerList[i]);
				}
			}

			deployInfoTable.put(siteID, siteDeployInfo);
		}
		return deployInfoTable;
	}
	
	protected String getContentState(java.util.ArrayList arr)
	{
		String contentState = "WIP";

		if(arr.size() == 0)
		{
			return contentState;
		}

		Hashtable table = new Hashtable();
		RowSet rs = null;

		for (int i = 0; i < arr.size(); i++)
		{
			String serverID = (String)arr.get(i);
			table.put("SERVER_ID", serverID);
			rs =
				(RowSet)Request.request(
					Request.SELECT,
					"SERVER",
					table);

			if(rs != null && rs.size() > 0)
			{	
				String serverGroup = rs.getRow(0).getString("SERVER_GROUP");
				// The first REAL server found decides the result, and the remaining servers are
				// not queried.
				if("REAL".equals(serverGroup))
				{
					contentState = "APPROVED";
					break;
				}
			}
		}
		return contentState;
	}
	
	public boolean isAvailableUpdate(String content_ID, String state) {
		
		// STAGING and REJECTED contents are never updated. Any other state needs checkLock to
		// return "TRUE".
		if("STAGING".equals(state) || "REJECTED".equals(state)) {
			return false;
		} else {
			// 잠금이 해제되어 있을 때만 업데이트할 수 있다.
			Hashtable table = new Hashtable();
			table.put("DATA_TYPE", "CONTENT");
			table.put("DATA_ID", content_ID);

			AccessController accessController = new AccessController();
			String result = accessController.checkLock(table);

			if(result.equals("TRUE")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private void copyMultiSiteContent(Hashtable receivedContentInfo, Content content)
	throws Exception {
		
		Hashtable params = new Hashtable();
		
		String contentFileName = content.getAttachFile(content.getFileName()).getAlias();
		content.getID();
		String contentTargetPath = content.getPath();
		
		String uploadContentPath = (String)receivedContentInfo.get("CONTENT_PATH");				
		// The source file is the one the first site received, under its CONTENT_PATH.
		File reposContent = new File(uploadContentPath, (String)receivedContentInfo.get("FILE_NAME"));
		
		params.clear();
		params.put("_PATH", contentTargetPath);  			
		params.put("_NAME", contentFileName);				
		params.put("_SOURCE", new FileInputStream(reposContent));		
		params.put("_TYPE", new Integer(Request._STREAM));
		params.put("_LENGTH", new Integer(new Long(reposContent.length()).intValue()));
		
		Request.request(Request.WRITE, null, params);
		
		//content필드에 파일 사이즈와 파일 개수를 설정한다.
		File contentFile = new File (contentTargetPath, contentFileName);
		content.getCategoryObj().addTotalSize(contentFile.length());
		content.getCategoryObj().addFileCount(1);
	}
	
	@Override
	public void actionFinished(Session session, Content content, boolean success) {
		
		Hashtable params;
		
		// On failure, or when no content was created, nothing is done, so the content's STATUS is left as it is.
		if(success && content != null) {
			// 성공하면 컨텐츠 STATUS를 A로 갱신한다.
			params = new Hashtable();
			params.put("CONTENT_ID", content.getID());
			params.put("STATUS", "A");
			contentController.update(params);

			if(insertSearchData) {
				insertSearchData(session, content);
			}

		}
	}
	
	/**
 * insert와 update가 모두 끝난 후 불린다.
 * 현재는 아무일도 안한다.
 */
@Override
public void actionFinished(Session session, List contentList) throws Exception {

}

	/**
	 * 해당 컨텐츠가 업로드된 후 수행하는 메소드 
	 *
	 * 카테고리별 스토리지 사용량을 갱신하고 업로드 종료를 알린다.
	 */
	@Override
	public void updateStorage(Session session) {

		// 현재 contentBehavior를 사용하는 session의 categoryMap을 가져와서 처리한다. 
		if(session.categoryMap != null) {

			StorageController storageController = new StorageController();
			Hashtable table = new Hashtable();


			// Each category recalculates its totals and adds their change to its storage's used size.
			// UPLOAD_END is then sent to the client, and a send failure is only printed.
			Iterator iter = session.categoryMap.values().iterator();
			Category category = null;

			while(iter.hasNext()) {
      
				category = (Category)iter.next();

				category.updateTotalSizeAndFileCount();

				storageController.updateUsedSize(category.getStorageID(), "PLUS",
            category.getAddedSize());

			}//end of while
			
			try {
				Hashtable sendData = new Hashtable();
				//자바스크립트 메소드 파라미터
				sendData.put("TARGET_FILE", "UPLOAD_END");
				session.sendData(sendData);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		// This log line runs even when categoryMap is null.
		log.log(command, "Behavior.updateStorage()"+session.categoryMap, Log.MIDDLE_LEVEL);

	}
	
	/**
	 * 검색 DB에 등록 하는 작업 
	 */
	@Override
	public void insertSearchData (Session session, Content content) {
		
		// Search indexing errors are printed and swallowed, so they never fail the upload.
		try {
			Hashtable param = new Hashtable();

			param.put("CONTENT_ID", content.getID());
			param.put("NEW_VERSION", content.getVersion());
			param.put("CATEGORY_ID", content.getCategoryID());
			param.put("STORAGE_ID",  content.getCategoryObj().getStorageID());
			param.put("CONTENT_PATH", content.getPath());
			param.put("ENTRY_ID", content.getEntryTemplateID());
			param.put("USER_ID", session.getUserID());
			ArrayList fileList = new ArrayList();
			fileList.add(content.getFileName());
			param.put("CHANGED_FILE_LIST", fileList);
			
			if(content.getComments() != null) {
				param.put("COMMENTS", content.getComments());
			}
			
			SearchDBController controller= SearchDBController.getInstance();
			controller.process(
				"INSERT_CONTENT",
				param);
				
		} catch (Exception e) {
			e.printStackTrace();
		} 

		log.log(command, "BatchUpload.insertSearchData() ", Log.HIGH_LEVEL);
	}//End of insertSearchData()
	
	
	/**
	 * 컨텐츠 repository에 등록된 컨텐츠를 배포 한다. 
	 * 연결된 프로세스가 있으면 workflow 메시지를 보낸다.
	 */
	@Override
	public void deployContent(Session session, List contentList, ContentController contentController) {
		
		// An empty or null list skips both the deployment and the workflow message.
		if(contentList == null || contentList.size() == 0) {
			return;
		}
		
		//즉시 배포이다.
		contentController.
			deployContent(
				BATCH_CONTENT,
				0,
				session.deployServerList,				//실제 배포할 서버 ID 
				NOT_USE_SERVER_GROUP,
				(ArrayList) contentList,				//실제 배포할 컨텐츠 id들 
				null,
				null,
				session.getUserID()
				);

		// A null or "0" processID means no workflow is attached.
		if(session.processID != null && !session.processID.equals("0")) {
			// deploy 후 Workflow 메시지 전송
			String contentString = "";
			
			for(int i = 0; i < contentList.size(); i++) {
				// IDs are joined with a trailing separator, so "a" and "b" give "a|b|".
				contentString += contentList.get(i)+"|";
			}
			
			Hashtable workArgs = new Hashtable();
			workArgs.put("CONTENT_ID", contentString);
			workArgs.put("PROCESS_ID", session.processID);
			workArgs.put("USER_ID", session.getUserID());
			
			ProcessController processController = new ProcessController();
			processController.startWorkflowMessage(workArgs);
			
			log.log(command, "Behavior.deployContent() :: 운영서버 배포 " + session.processID + contentList, Log.MIDDLE_LEVEL);
			
		}
		
		log.log(command, "BatchUpload.deployContent()"+contentList, Log.MIDDLE_LEVEL);
		
	}//end of deployContent()
	
}
