package elletia.web.controller.content.contentBehavior.upload.batch;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.content.contentBehavior.Session;

/**
 * 
 * 클래스명 : BatchUploadContentSet 기능 : 배치 등록 시 카테고리 구조를 생성하고 컨텐츠셋을 만든다.
 * 설명 : 카테고리 구조를 생성한 후, 액션이 끝나면 등록된 컨텐츠로 컨텐츠셋을 생성한다.
 **/

public class BatchUploadContentSet extends BatchUploadCategory {

	/**
	 * convertArgument fills these fields and actionFinished reads them, so both must run on the
	 * same instance and in that order.
	 */
	ContentSetController contentSetController = new ContentSetController();

	String setName = null;
	String setDescription = null;
	String contentSetCategoryID = null;

	/**
	 * xml문서에서 추출된 배치 정보 중, 컨텐츠셋 정보를 뽑아낸다. 컨텐츠셋 이름에는 ESC 문자로 구분된
	 * 카테고리ID가 붙어 있을 수 있으며, 이를 컨텐츠셋 생성과 연계하여 사용한다.
	 */
	@Override
	public Hashtable convertArgument(Session session, Hashtable param) throws Exception {
		// The site table is replaced before super runs, because category creation iterates
		// m_commonInfo.
		session.m_commonInfo = loadXMLInfo(session, param, "COMMON", "SITE_INFO");
		setName = (String) param.get("CONTENT_SET_NAME");
		// 컨텐츠셋등록 방식시
		if (setName != null) {
			// Splits on the ESC character. Only exactly two parts are used: "Set1", ESC, "42"
			// gives name "Set1" and category "42". Otherwise the name stays whole and the category
			// ID stays null.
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
	 * 액션이 끝나고 컨텐츠셋 생성
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void actionFinished(Session session, List dataList) throws Exception {
		// dataList must be an ArrayList, or the cast throws before the parent's step runs.
		contentSetController.insertContentSet(setName, contentSetCategoryID, setDescription, session.getUserID(), (ArrayList) dataList);
		super.actionFinished(session, dataList);
	}
}
