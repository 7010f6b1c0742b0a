/*
 * Check-in from a plug-in client: the full Checkin flow runs, then the content stays locked to the
 * client's address instead of being released, and the list is deployed without compiling.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class CheckinPlugin extends Checkin {
	String userPlugInIP;
	String userPlugInPort;

	public CheckinPlugin() {
		userPlugInIP = null;
		userPlugInPort = null;
		command = "CHECK_IN_PLUGIN";
	}

	// the plug-in's address, kept in its lock row by updateLock
	public Hashtable convertArgument(Session session, Hashtable argument) throws Exception {
		// A missing USER_IP or USER_PORT is not rejected here; null is stored as is.
		super.convertArgument(session, argument);
		userPlugInIP = (String) argument.get("USER_IP");
		userPlugInPort = (String) argument.get("USER_PORT");
		return null;
	}

	public void deployContent(Session session, List contentList, ContentController contentController) {
		// DEPLOY_CONTENT with option 0 against TEST_SERVER, where the compile variants send
		// EXECUTE_CONTENT with JAVA_COMPILE.
		contentController.deployContent(DEPLOY_CONTENT, 0, null, TEST_SERVER, (ArrayList) contentList, null, null, session.getUserID());
	}

	public void updateLock(Session session, Content content) {
		contentController.updateLock(session.getUserID(), content.getID(), userPlugInIP, userPlugInPort);
	}

	/**
	 * Replaces Checkin's handling, so set rows and set locks are left alone; a null content or
	 * failed check-in skips updateLock but still sends FALSE.
	 */
	public void actionFinished(Session session, Content content, boolean result) {
		try {
			if (content != null && result)
				updateLock(session, content);
			Hashtable data = new Hashtable();
			data.put("CHECK_IN_RESULT", result ? "TRUE" : "FALSE");
			session.sendData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
