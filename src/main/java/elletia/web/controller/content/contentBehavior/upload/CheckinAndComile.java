/*
 * Check-in variant that keeps the content locked to the client's plug-in address after success and
 * deploys through a Java compile on the test server; its command stays the one Checkin's
 * constructor sets.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.util.Assert;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class CheckinAndComile extends Checkin {
	String userPlugInIP;
	String userPlugInPort;

	public CheckinAndComile() {
		userPlugInIP = null;
		userPlugInPort = null;
	}

	public void deployContent(Session session, List contentList, ContentController contentController) {
		// Requests EXECUTE_CONTENT with JAVA_COMPILE against TEST_SERVER for the whole list.
		contentController.deployContent(EXECUTE_CONTENT, JAVA_COMPILE, null, TEST_SERVER, (ArrayList) contentList, null, null, session.getUserID());
	}

	public void updateLock(Session session, Content content) {
		contentController.updateLock(session.getUserID(), content.getID(), userPlugInIP, userPlugInPort);
	}

	/**
	 * USER_IP and USER_PORT are required, checked after the base class has filled the session.
	 */
	public Hashtable convertArgument(Session session, Hashtable argument) throws Exception {
		super.convertArgument(session, argument);
		userPlugInIP = (String) argument.get("USER_IP");
		userPlugInPort = (String) argument.get("USER_PORT");
		Assert.isNotNull(userPlugInIP);
		Assert.isNotNull(userPlugInPort);
		return null;
	}

	/**
	 * Replaces Checkin's handling, so no set-member row is updated and no set lock released; the
	 * result goes out as TRUE or FALSE.
	 */
	public void actionFinished(Session session, Content content, boolean result) {
		try {
			if (result) {
				updateLock(session, content);
			}
			Hashtable data = new Hashtable();
			data.put("CHECK_IN_RESULT", result ? "TRUE" : "FALSE");
			session.sendData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
