/*
 * Prepares a content-set batch upload without building any category tree. convertArgument loads
 * the common site info into the session, keeps the set's name, optional category ID and
 * description in fields, and then passes the parameters on to BatchUpload. actionFinished later
 * creates the content set from the uploaded data list, so it relies on convertArgument having run
 * first on the same instance.
 */
package elletia.web.controller.content.contentBehavior.upload.batch;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.content.contentBehavior.Session;

public class BatchUploadFileContentSet extends BatchUpload {

	ContentSetController contentSetController = new ContentSetController();

	String setName = null;
	String setDescription = null;
	String contentSetCategoryID = null;

	/**
	 * xml문서에서 추출된 배치 정보 중, contentset 정보를 뽑아낸다. contentset 이름에는 ESC 문자로
	 * 구분된 카테고리ID가 붙어 있을 수 있으며, 설명은 없으면 빈 문자열로 한다.
	 */
	@Override
	public Hashtable convertArgument(Session session, Hashtable param) throws Exception {
		System.out.println(" BatchUploadFile......ContentSEt convertArgument ::::::::: " + param);
		session.m_commonInfo = loadXMLInfo(session, param, "COMMON", "SITE_INFO");
		setName = (String) param.get("CONTENT_SET_NAME");
		// 컨텐츠셋등록 방식시
		if (setName != null) {
			// A name with exactly one separator splits into two parts, the name and the category
			// ID. With no separator or several, setName stays whole and the category ID is left
			// unchanged.
			String contentSetNameWithCategoryID[] = setName.split(new String(new byte[] { 27 }));
			if (contentSetNameWithCategoryID != null && contentSetNameWithCategoryID.length == 2) {
				setName = contentSetNameWithCategoryID[0];
				contentSetCategoryID = contentSetNameWithCategoryID[1];
			}
		}
		setDescription = param.get("CONTENT_SET_DESCRIPTION") == null ? "" : (String) param.get("CONTENT_SET_DESCRIPTION");

		super.convertArgument(session, param);
		return param;
	}

	/**
	 * 액션이 끝나고 contentset 생성
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void actionFinished(Session session, List dataList) throws Exception {
		contentSetController.insertContentSet(setName, contentSetCategoryID, setDescription, session.getUserID(), (ArrayList) dataList);
		super.actionFinished(session, dataList);
	}
}
