package elletia.web.controller.content.contentBehavior.upload;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import elletia.beans.util.Assert;
import elletia.beans.util.Spliter;
import elletia.web.controller.content.ContentConstants;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.search.SearchDBController;

/**
 * 컨텐츠 업로드 동작의 공통 처리를 담당한다.
 */
public abstract class UploadBehavior extends Behavior {
	
	/**
	 * 외부검색엔진에 전송할 데이타의 유무
	 */
	public boolean insertSearchData = false;
	
	public String getCommand() {
		return command;
	}

	/**
	 * 입력 파라미터에 대한 이상 유무를 판단한다.
	 * @param session Session
	 * @param param Hashtable
	 */
	public abstract void checkArgument(Session session, Hashtable param) throws Exception;
	
	/**
	 * action을 수행하고 컨텐츠를 반환한다. 예외는 출력 후 호출자에게 다시 던진다.
	 */
	protected Content doExecute(Session session, Content content, Hashtable param) throws Exception {	
		
		// Exceptions from action are printed and passed on, so the caller ends the upload as
		// failed. The content comes back only when action succeeded.
		try {
			action(session, content, param);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		 
		return content;
	}

	/**
	 * 실제 처리하는 로직이다.
	 */
	public abstract void action(Session session, Content content, Hashtable param) throws Exception;
	
	public void actionFinished(Session session, List contents) throws Exception {
		
		
		
	}

	@Override
	public void actionFinished(Session session, Content content, boolean isSuccess) { 
		
		if(isSuccess) {
			
			//lock해제 
			releaseLock(session, content);

			//상태 갱신
			Hashtable param = new Hashtable();
			param.put("CONTENT_ID", content.getID());
			param.put("STATUS", "A");
			contentController.update(param); 
		}

		// OK is sent only when isSuccess is true, as are the lock release and the status "A" update.
		if(isSuccess) session.sendIS_OK();
		
		// Search data is sent after the reply, and only when isSuccess is true.
		if(isSuccess && insertSearchData) {
			insertSearchData(session, content);
		}
		log.log(command, "UploadBehavior.actionFinished() ", Log.HIGH_LEVEL);

	}

	/**
	 * 인자 파라미터를 그대로 반환한다.
	 * @param session Session
	 * @param param Hashtable
	 * @return Hashtable
	 */
	public Hashtable convertArgument(Session session, Hashtable param) throws Exception {
		return param; //최상의 조상단의 convert 메서드는 그대로 반환하도록 한다.
	}

	/**
	 * MPData, MEData, BPData를 파싱한다.
	 * @param param Hashtable
	 */
	public void parseContentData(Hashtable param) throws Exception {

		String MP_DATA = (String) param.get("MPData");
		// MPData is required. MEData and BPData are optional.
		Assert.isNotNull(MP_DATA);
		param.put("MP_INFO", getEntryInfo(MP_DATA));

		String ME_DATA = (String) param.get("MEData");
		if(ME_DATA != null) {
			Hashtable table = getEntryInfo(ME_DATA);
			ArrayList list = makeListData(table);
			if(list != null) table.put("_NOTICE_LIST", list);
			param.put("ME_INFO", table);
		}

		String BP_DATA = (String) param.get("BPData");
		if(BP_DATA != null) param.put("BP_INFO", getEntryInfo(BP_DATA));
	}

	/**
	 * 공지사항채우기 데이터를 구성한다.
	 * ME_DATA에 _NOTICE_LIST_RESULT_X[column name] 과 같은 형식으로 데이터가 존재
	 * @param param Hashtable
	 * @return ArrayList
	 */
	public ArrayList makeListData(Hashtable param) {
		ArrayList al = new ArrayList();
		if(param == null) return al;

		// The count key is removed first so it isn't counted as row data. A non-numeric count
		// throws NumberFormatException.
		String strSize = (String)param.remove("_NOTICE_LIST_RESULT_COUNT");
		if(strSize == null) return al;

		//총 리스트 개수
		int listSize = Integer.parseInt(strSize);
		//각 항목은 최소 하나의 컬럼 데이터를 가지므로 남은 데이터 수를 넘지 않는다.
		listSize = Math.min(listSize, param.size());
		for(int i=0; i<listSize; i++) {
			Hashtable element = new Hashtable();

			Enumeration enums = param.keys();
			while(enums.hasMoreElements()) {
				String key = (String)enums.nextElement();
				// Counts from the cap below, checked against keys still present, are skipped.
				// Matched keys are removed, so later rows never see them.
				if(key == null || !key.startsWith("_NOTICE_LIST_RESULT_"+i)
						|| (key.length() > ("_NOTICE_LIST_RESULT_"+i).length() && Character.isDigit(key.charAt(("_NOTICE_LIST_RESULT_"+i).length())))) {
					continue;
				}

				// The +1 skips the single separator after the row index, as in
				// "_NOTICE_LIST_RESULT_0_TITLE" giving "TITLE".
				String columnName = key.substring(("_NOTICE_LIST_RESULT_"+i).length()+1);
				element.put(columnName, param.remove(key));
			}

			al.add(element);
		}

		return al;
	}

	public Hashtable getEntryInfo(String strEntryInfo) {

		if(strEntryInfo != null && !strEntryInfo.equals("")) {
			strEntryInfo = strEntryInfo.replaceAll(ContentConstants.encodedApostrophe, "'");
			strEntryInfo = strEntryInfo.replaceAll(ContentConstants.encodedLineFeed, "\n");
			strEntryInfo = strEntryInfo.replaceAll(ContentConstants.encodedCarriageReturn, "\r");
			strEntryInfo = strEntryInfo.replaceAll(ContentConstants.encodedDoubleQuote, "\"");
		}

		Hashtable table = new Hashtable();
		StringTokenizer st = new StringTokenizer(strEntryInfo, ContentConstants.delimEntry);
		while(st.hasMoreTokens()) {
			String strTemp = st.nextToken();

			String entry[] = Spliter.split(strTemp, ContentConstants.delimKeyValue);
			// Entries that don't split into exactly one key and one value are dropped. A repeated
			// key keeps the last value.
			if(entry.length != 2) continue;

			table.put(entry[0], entry[1]);

			if(entry[0].equals("ME_IS_INSERT_SEARCH") && entry[1].equals("Y") ) {
				// This only ever sets the flag to true, so it stays set on this instance for later
				// calls.
				insertSearchData = true;
			}
		}

		return table;
	}

	/**
	 * 외부검색엔진을 위한 데이타를 구성하여 검색 DB 처리에 넘긴다.
	 */
	public void insertSearchData(Session session, Content content) {
		
		Hashtable param = new Hashtable();
		param.put("CONTENT_ID", content.getID());
		param.put("NEW_VERSION", content.getVersion());
		param.put("CATEGORY_ID", content.getCategoryID());
		param.put("STORAGE_ID", content.getCategoryObj().getStorageID());
		param.put("CONTENT_PATH", content.getPath());
		param.put("ENTRY_ID", content.getEntryTemplateID());
		param.put("USER_ID", session.getUserID());
		ArrayList list =  new ArrayList();
		if(content.getAttachFileList() != null && content.getAttachFileList().size()>0) {
			ArrayList changedFileArr = content.getAttachFileList();
			for(int i=0;i<changedFileArr.size();i++) {
				list.add(((AttachFile)changedFileArr.get(i)).getAlias());
			}
		}
		// This is always present, and empty when there are no attachments.
		param.put("CHANGED_FILE_LIST", list );
		
		if(content.getComments() != null) {
			param.put("COMMENTS", content.getComments());
		}
		SearchDBController sc = SearchDBController.getInstance();
		sc.process(command, param);
		log.log(command, "UploadBehavior.insertSearchData() ", Log.HIGH_LEVEL);
	}

	/**
	 * Computes the next version from nVersion in "major.minor" form. For "1.3": L1 gives "1.4", L2
	 * gives "2.0", L3 keeps "1.3", and any other non-L0 type gives null. A null or L0 type gives
	 * "2.0" unless the status is WIP, which gives "1.4".
	 */
	public String getNewContentVersion(String cid, String nVersion, String status, String strVersionType) {
		
		//최종버전업그레이드 모드일경우 버전번호를 올리지 않기 위한 로직
		int iNVersionLevel1 = Integer.parseInt(nVersion.substring(0,nVersion.lastIndexOf(".")));
		int iNVersionLevel2 = Integer.parseInt(nVersion.substring(nVersion.lastIndexOf(".")+1,nVersion.length()));
		if(strVersionType != null && !strVersionType.equals("L0")) {
			if(strVersionType.equals("L1")) {
				iNVersionLevel2 = iNVersionLevel2+1;
				return iNVersionLevel1+"."+iNVersionLevel2;
			}else if(strVersionType.equals("L2")) {  
				iNVersionLevel1 = iNVersionLevel1+1;
				return iNVersionLevel1+".0";
			}else if(strVersionType.equals("L3")) {  
				return nVersion;
			}
			
			return null;
		}

		if(!"WIP".equalsIgnoreCase(status)) { 
			iNVersionLevel1 = iNVersionLevel1+1;
			return iNVersionLevel1+"."+"0";
		}else {
			iNVersionLevel2 = iNVersionLevel2+1;
			return iNVersionLevel1+"."+iNVersionLevel2; 
		}
		
	}
}
