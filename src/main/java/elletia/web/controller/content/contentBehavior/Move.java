package elletia.web.controller.content.contentBehavior;

import java.util.Hashtable;

import elletia.web.controller.content.resource.Content;

/**
 * 컨텐츠를 복사한 뒤 원본 컨텐츠를 DELETE_RANGE 에 따라 삭제한다.
 */
public class Move extends Copy {

	String delRange = null;

	/**
	 * @see Behavior#actionFinished(Session, Content, boolean)
	 */
	public void actionFinished(Session session, Content content, boolean result) {
		// The copy's post-processing runs first, and the source is deleted only after a copy that worked.
		super.actionFinished(session, content, result);
		// a failed copy keeps its source
		if (!result) return;

		// 원본 컨텐츠를 삭제한다.
		String contentList[] = new String[]{content.getID()};
		Hashtable params = new Hashtable();
		params.put("CONTENT_LIST", contentList );
		params.put("DELETE_RANGE", delRange);
		params.put("USER_ID", session.userID);
		contentController.deleteContent(params);
	}
	
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
		// Read into a field so that the later actionFinished call on this instance can use it as
		// DELETE_RANGE.
		delRange = (String) arguments.get("DEL_RANGE");
		super.convertArgument(session, arguments);
		return arguments;
	}

}
