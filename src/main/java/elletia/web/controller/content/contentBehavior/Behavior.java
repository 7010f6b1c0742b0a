/*
 * Abstract base for content actions (register, update, check-in, check-out, download, batch, copy,
 * move, rollback), with one shared instance of each concrete action held in static fields. A
 * static block reads the log level and the two policy settings once, when the class loads. Each
 * public execute entry point gathers content IDs from session data, an argument table or a
 * user-data table. It calls convertArgument once, then runs the per-item execute for each ID:
 * checkArgument, createContentInstance, doExecute, then the per-item actionFinished. It then
 * refreshes category storage usage, deploys the successful IDs to the test server, may start a
 * workflow, and calls the batch-level actionFinished hook.
 */
package elletia.web.controller.content.contentBehavior;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.download.Checkout;
import elletia.web.controller.content.contentBehavior.download.CheckoutEclipse;
import elletia.web.controller.content.contentBehavior.download.CheckoutPlugin;
import elletia.web.controller.content.contentBehavior.download.CheckoutSet;
import elletia.web.controller.content.contentBehavior.download.CheckoutSetPlugin;
import elletia.web.controller.content.contentBehavior.download.Download;
import elletia.web.controller.content.contentBehavior.download.DownloadDiffVersion;
import elletia.web.controller.content.contentBehavior.download.DownloadExcelReport;
import elletia.web.controller.content.contentBehavior.download.DownloadExecutionResult;
import elletia.web.controller.content.contentBehavior.download.DownloadSet;
import elletia.web.controller.content.contentBehavior.download.DownloadVersion;
import elletia.web.controller.content.contentBehavior.download.batch.BatchDownload;
import elletia.web.controller.content.contentBehavior.download.batch.BatchDownloadCategory;
import elletia.web.controller.content.contentBehavior.download.batch.BatchDownloadSite;
import elletia.web.controller.content.contentBehavior.upload.Checkin;
import elletia.web.controller.content.contentBehavior.upload.CheckinAndComile;
import elletia.web.controller.content.contentBehavior.upload.CheckinEclipse;
import elletia.web.controller.content.contentBehavior.upload.CheckinEclipseAndCompile;
import elletia.web.controller.content.contentBehavior.upload.CheckinPlugin;
import elletia.web.controller.content.contentBehavior.upload.Register;
import elletia.web.controller.content.contentBehavior.upload.RegisterCollection;
import elletia.web.controller.content.contentBehavior.upload.RegisterEclipse;
import elletia.web.controller.content.contentBehavior.upload.RegisterMenu;
import elletia.web.controller.content.contentBehavior.upload.RegisterMigrationContent;
import elletia.web.controller.content.contentBehavior.upload.Update;
import elletia.web.controller.content.contentBehavior.upload.UpdateCollection;
import elletia.web.controller.content.contentBehavior.upload.UpdateMenu;
import elletia.web.controller.content.contentBehavior.upload.batch.BatchUpload;
import elletia.web.controller.content.contentBehavior.upload.batch.BatchUploadCategory;
import elletia.web.controller.content.contentBehavior.upload.batch.BatchUploadContentSet;
import elletia.web.controller.content.contentBehavior.upload.batch.BatchUploadInfoFile;
import elletia.web.controller.content.policy.Policy;
import elletia.web.controller.content.resource.Category;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;
import elletia.web.controller.storage.StorageController;
import elletia.web.controller.workflow.ActivityObj;
import elletia.web.controller.workflow.ProcessController;

/** contentBehavior 클래스들의 부모 클래스
 *  readData()는 Session으로부터 데이터를 읽는다.
 *  checkArgument()는 아규먼트 key의 유효여부를 체크한다.
 *  convertArgument()는 아규먼트 key를 내부용으로 convert한다.
 *  execute()는 처리를 수행한다.
 */
public abstract class Behavior implements RequestReference, DeployConstants {
	/** 실제 행동별로 아규먼트를 체크한다.
	 * @param session
	 * @param argument
	 */
	public abstract void checkArgument(Session session, Hashtable argument) throws Exception;

	// 아규먼트를 convert한다.
	public abstract Hashtable convertArgument(Session session, Hashtable argument) throws Exception;

	/**
	 * One shared instance per action kind, built when Behavior loads; Java runs static
	 * initializers in textual order, so these are constructed while policy and log are still null.
	 */
	public static final Register register = new Register();

	public static final RegisterMenu registerMenu = new RegisterMenu();

	public static final RegisterMigrationContent registerMigrationContent = new RegisterMigrationContent();

	public static final RegisterEclipse registerEclipse = new RegisterEclipse();

	public static final RegisterCollection registerCollection = new RegisterCollection();

	public static final Update update = new Update();

	public static final UpdateMenu updateMenu = new UpdateMenu();

	public static final UpdateCollection updateCollection = new UpdateCollection();

	public static final Checkin checkin = new Checkin();

	public static final CheckinEclipse checkinEclipse = new CheckinEclipse();
	
	public static final CheckinPlugin checkinPlugin = new CheckinPlugin();

	public static final CheckinEclipseAndCompile checkinEclipseAndCompile = new CheckinEclipseAndCompile();

	public static final CheckinAndComile checkinAndCompile = new CheckinAndComile();

	public static final BatchUpload batchUpload = new BatchUpload();

	public static final BatchUploadContentSet batchUploadContentSet = new BatchUploadContentSet();

	public static final BatchUploadCategory batchUploadCategory = new BatchUploadCategory();

	public static final BatchUploadInfoFile batchUploadInfoFile = new BatchUploadInfoFile();

	public static final Checkout checkout = new Checkout();

	public static final CheckoutEclipse checkoutEclipse = new CheckoutEclipse();

	public static final CheckoutSet checkoutSet = new CheckoutSet();
	
	public static final CheckoutSetPlugin checkoutSetPlugin = new CheckoutSetPlugin();

	public static final CheckoutPlugin checkoutPlugin = new CheckoutPlugin();
	
	public static final Download download = new Download();

	public static final DownloadSet downloadSet = new DownloadSet();
	
	public static final DownloadVersion downloadVersion = new DownloadVersion();
	
	public static final DownloadDiffVersion downloadDiffVersion = new DownloadDiffVersion();
	
	public static final DownloadExcelReport downloadExcelReport = new DownloadExcelReport();
	
	public static final DownloadExecutionResult downloadExecutionResult = new DownloadExecutionResult();

	public static final BatchDownload batchDownload = new BatchDownload();

	public static final BatchDownloadSite batchDownloadSite = new BatchDownloadSite();

	public static final BatchDownloadCategory batchDownloadCategory = new BatchDownloadCategory();

	public static final Rollback rollback = new Rollback();

	public static final Copy copy = new Copy();

	public static final CopyListPageMember copyListPageMember = new CopyListPageMember();

	public static final Move move = new Move();

	/**
	 * Assigned only in the static block below; it is handed to every Content built by
	 * createContentInstance.
	 */
	public static Policy policy = null;

	/**
	 * Assigned in the static block from MSAF_LOG_LEVEL; every method here logs through it and
	 * installs it on the session with setLog.
	 */
	public static Log log = null;
			
	/**
	 * Overwritten on entry by each public execute overload; releaseLock(Session, Content) and
	 * deployContent's callers depend on it being set first.
	 */
	public ContentController contentController = null;

	/**
	 * Tag passed as the first argument of every log call; it stays empty unless something outside
	 * this class changes it.
	 */
	public String command = "";


	/**
	 * Runs one content item and never throws: any exception from the steps below is logged and
	 * marks the item unfinished, so the batch loop goes on to the next ID.
	 */
	public Content execute(Session session, String contentID, Hashtable argument, List successedList) {
		Content content = null;
		boolean isFinished = true;

		try {
			session.setLog(Behavior.log);
			Behavior.log.log(command, "Behavior.execute CONTENT_ID = " + contentID, Log.MIDDLE_LEVEL);

			// Checked per item, after convertArgument has already run once for the whole batch in
			// the calling overload.
			checkArgument(session, argument);
			// Argument에 ContentID가 없는 경우 MP_INFO에서 구한다.
			if(contentID == null) {
				Hashtable mpInfo = (Hashtable) argument.get("MP_INFO");
				contentID = (String) mpInfo.get("CONTENT_ID");
			}
			// If any step above fails, content stays null, and actionFinished below receives null
			// with isFinished false.
			content = createContentInstance(session, contentID, argument);
			content = doExecute(session, content, argument);
			// Only items whose doExecute returned are added, so successedList holds exactly the
			// IDs that deployContent will later deploy.
			successedList.add(content.getID());
			session.deployContentMap.put(content.getID(), content);
		}catch(Exception e) {
			Behavior.log.log(command, e);
			isFinished = false;
		}
		// Called for success and failure alike, so per-item cleanup such as lock release can live
		// in the subclass's actionFinished.
		actionFinished(session, content, isFinished);

		return content;
	}


	protected abstract Content doExecute(Session session, Content content, Hashtable argument) throws Exception;
	public abstract void actionFinished(Session session, Content content, boolean isFinished);



	/**
	 * Entry point driven by session input: arguments come from readData, and a null result ends
	 * the run with an empty list before any conversion or storage update.
	 */
	public final List execute(Session session, ContentController contentController) throws Exception {
		this.contentController = contentController;
		
		session.setLog(Behavior.log);

		System.out.println("1 Step : ############## Behavior Execute ############## ");
		Behavior.log.log(command, "Behavior START ", Log.LOW_LEVEL);
		List successedList = new ArrayList();
		Hashtable argument = readData(session);
		if( argument == null ) return successedList;
		// A user ID already set on the session wins over USER_ID in the arguments.
		if( session.userID == null ) session.userID = (String) argument.get("USER_ID");
		// The returned table is not kept; the loop below reads the same argument object that was
		// passed in.
		convertArgument(session, argument);
		
		System.out.println("2 Step : ############## Behavior Execute ############## ");

		int count = 0;
		// DATA_COUNT gives the number of DATAn keys; for example "3" runs DATA0, DATA1 and DATA2.
		// A missing value runs nothing, and a non-numeric one throws NumberFormatException out of
		// this method.
		String value = (String)argument.get("DATA_COUNT");
		if(value != null) count = Integer.parseInt(value);
		for(int i = 0; i < count; i++) {
			execute( session, (String)argument.get("DATA" + i), argument, successedList );
		}
		// fileSize 구한다
		updateStorage(session );
		// Runs even when every item failed, with an empty successedList.
		deployContent(session, successedList, contentController);
		actionFinished(session, successedList);

    Behavior.log.log(command, "Behavior END " + successedList, Log.LOW_LEVEL);
    return successedList;
	}


	/**
	 * Same flow as the session-driven overload, except that the caller supplies the argument
	 * table, so readData is skipped.
	 */
	public final List execute(Session session, Hashtable argument, ContentController contentController) throws Exception {
		this.contentController = contentController;
		session.setLog(Behavior.log);
		Behavior.log.log(command, "Behavior START ", Log.LOW_LEVEL);
		List successedList = new ArrayList();

		if( session.userID == null ) session.userID = (String) argument.get("USER_ID");
		convertArgument(session, argument);

		int count = 0;
		String value = (String)argument.get("DATA_COUNT");
		if(value != null) count = Integer.parseInt(value);
		for(int i = 0; i < count; i++) {
			execute( session, (String)argument.get("DATA" + i), argument, successedList );
		}
		// fileSize 구한다
		updateStorage(session );
		deployContent(session, successedList, contentController);
		actionFinished(session, successedList);

		Behavior.log.log(command, "Behavior END ", Log.LOW_LEVEL);
		return successedList;
	}


	/**
	 * Session으로부터 아규먼트를 읽는다.
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public Hashtable readData(Session session) throws Exception {
		// The session supplies the whole argument table; a null return makes the first execute
		// overload stop early.
		Hashtable argument = session.readData();
		Behavior.log.log(command, "Behavior.readData() ", Log.MIDDLE_LEVEL);

		return argument;
	}


	Object result = null;

	/**
	 * 로그 레벨과 정책을 로드해서 갖고 있는다.
	 */
	static {
		// The static block runs once, after the fields above it; if it were moved above the policy
		// and log declarations, their null initializers would overwrite the loaded objects.
		String msafLogLevel = (String)Request.request(SYSTEM, "MSAF_LOG_LEVEL", null);
		log = new Log( msafLogLevel );

		String versionLevelPolicy = (String)Request.request(SYSTEM, "VERSION_LEVEL_POLICY", null);
		String fileNameRulePolicy = (String)Request.request(SYSTEM, "FILE_NAME_RULE_POLICY", null);

		policy = new Policy( versionLevelPolicy,fileNameRulePolicy, log );

	}


	/**
	 * Entry point for a direct call: it builds a fresh Session from USER_ID and the INPUT_STREAM
	 * and OUTPUT_STREAM entries, and it uses the table returned by convertArgument as the
	 * arguments.
	 */
	public final Object execute(Hashtable userData, ContentController contentController) throws Exception {
		this.contentController = contentController;
		Behavior.log.log(command, "Behavior START ", Log.LOW_LEVEL);
		String userID = (String)userData.get("USER_ID");
		Session session = new Session(userID,(InputStream)userData.get("INPUT_STREAM"), (OutputStream)userData.get("OUTPUT_STREAM"));
		session.setLog(Behavior.log);
		Hashtable argument = convertArgument(session, userData);
		List successedList = new ArrayList();

		// IDs are read from the raw userData, not from the converted table.
		String[] ids = (String[])userData.get("CONTENT_ID_ARRAY");
		if(ids != null && ids.length > 0) {
			for(int i = 0; i < ids.length; i++) {
				// CONTENT_ID in the shared argument table is overwritten for each ID in turn, so
				// per-item code sees the current ID; for the array {"A","B"} it holds "A", then
				// "B".
				argument.put("CONTENT_ID", ids[i]);
				execute( session, ids[i], argument, successedList );
			}
		} else {
			// A single ID, possibly null; a null ID makes the per-item execute look for CONTENT_ID
			// inside MP_INFO.
			String id = (String)userData.get("CONTENT_ID");
			execute( session, id, argument, successedList );
		}
		updateStorage(session );
		deployContent(session, successedList, contentController);
		actionFinished(session, successedList);

		Behavior.log.log(command, "Behavior END ", Log.LOW_LEVEL);
		// The declared type is Object, but the value is the List of successful content IDs.
		return successedList;
	}


	public Content createContentInstance(Session session, String id, Hashtable argument) throws Exception {
		// The content gets the session's category map and the shared policy and log, so its
		// category changes are later visible to updateStorage.
		Content content = new Content(new ElletiaContentImpl(session.userID ,id, session.categoryMap, argument, Behavior.log), Behavior.policy);
		// entryList is used as a set keyed by entry template ID; the "dummy" value carries no
		// meaning, and repeated templates collapse into one key.
		session.entryList.put(content.getEntryTemplateID(), "dummy");
    Behavior.log.log(command, "Behavior.createContentInstance()", Log.MIDDLE_LEVEL);
		return  content;
	}

	// 여기에서 일단 각 Category의 용량을 갱신한다.
	public void updateStorage(Session session) {
		if(session.categoryMap != null) {
			StorageController sc = new StorageController();
	        Hashtable stgCtgID_sizeTable = new Hashtable();
	        Iterator it = session.categoryMap.values().iterator();
	        while(it.hasNext()) {
	        	Category category = (Category)it.next();
	        	category.updateTotalSizeAndFileCount();
	        	sc.updateUsedSize( category.getStorageID(), "PLUS", category.getAddedSize() );
	        }
		}
    Behavior.log.log(command, "Behavior.updateStorage()" + session.categoryMap, Log.MIDDLE_LEVEL);
	}

	public void deployContent(Session session, List successedList, ContentController contentController) {
		// successedList is cast to ArrayList, which holds for the lists that the execute overloads
		// create, so callers passing another List type get a ClassCastException. The presentation
		// list is sent both here and, below, to the workflow.
		contentController.deployContent(DEPLOY_CONTENT, 0, null, TEST_SERVER, (ArrayList)successedList, null, null, session.userID, session.presenationList);

		//기존 process와 연결하는 부분
		if(session.processID != null && !session.processID.equals("0")) {
			//프로세스와 연결시 content id를 | 로 연결해주는 부분.
			String content_ids = "";
			// IDs are joined with a trailing separator; for example ["A","B"] gives "A|B|".
			for(int i = 0; i < successedList.size(); i++) {
				content_ids += successedList.get(i) + "|";
			}
			//content id 연결끝

			if(session.processUser.size() == 0) {
				ProcessController pController = new ProcessController();
				RowSet processRowSet = pController.selectProcessUserList(session.processID);

				ArrayList retProcess = null;
				if (processRowSet != null && processRowSet.size() > 0) {
					retProcess = pController.selectProcessActivityList(processRowSet);
					if (retProcess != null && retProcess.size() > 0) {
						int activity_id = 1;
						for (int i = 0; i < retProcess.size(); i++) {
							ActivityObj activityObj = (ActivityObj) retProcess.get(i);
							ArrayList<String> activity_user_id = new ArrayList<String>();
							for (int j = 0; j < activityObj.m_userIDList.size(); j++) {
								String user_id = (String) activityObj.m_userIDList.get(j);
								activity_user_id.add(user_id);
							}
							session.processUser.put(activityObj.m_id, activity_user_id);
						}
					}
				}
			}
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("CONTENT_ID", content_ids);
			data.put("PROCESS_ID", session.processID);
			data.put("USER_ID", session.userID);
			data.put("PROCESS_TYPE", "deploy");
			data.put("REVIEW_USER", session.processUser); //Activity별 참여자 정보 PK:Activity ID, value:Activity 참여자 (user_id)

			//운영서버 타겟 정보(명시적으로 지정시)
			if(session.processServerList != null && session.processServerList.size() > 0) {
				String [] serverList = new String [session.processServerList.size()];
				for(int i = 0; i < session.processServerList.size(); i++) {
					serverList[i] = (String)session.processServerList.get(i);
				}
				data.put("SERVER_LIST", serverList);
			}

			//운영서버 화면 정보. 화면 ID(명시적으로 지정시)
			if(session.presenationList != null && session.presenationList.size() > 0) {
				String [] presentationList = new String [session.presenationList.size()];
				for(int i = 0; i < session.presenationList.size(); i++) {
					presentationList[i] = (String)session.presenationList.get(i);
				}
				data.put("PRESENTATION_LIST", presentationList);
			}

			ProcessController processController = new ProcessController();
			processController.startWorkflowMessage(data);

			Behavior.log.log(command, "Behavior.deployContent() :: 운영서버 배포 " + session.processID + successedList, Log.MIDDLE_LEVEL);
		}
    Behavior.log.log(command, "Behavior.deployContent()" + successedList, Log.MIDDLE_LEVEL);
	}





	/**
	 * Empty by default; subclasses may override it.
	 */
	public void releaseLock(List successedList) {

	}


	/**
	 * Batch-level hook called once after deployment; empty by default, and any exception it throws
	 * leaves the execute overload that called it.
	 */
	public void actionFinished(Session session, List successedList) throws Exception {

	}



	/**
	 *
	 * @param content
	 */
	public void releaseLock(Session session, Content content) {
		// Depends on contentController having been set by one of the public execute overloads;
		// before that call it is null.
		contentController.releaseLock( session.userID, content.getID() );
    Behavior.log.log(command, "Behavior.releaseLock()" + content.getID(), Log.MIDDLE_LEVEL);
	}

}
