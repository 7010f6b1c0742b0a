// Stand-in for deploy.common.param.Parameter of the deploy proxy/agent product (its client jar is
// not available). Base of the parameters sent to the deploy proxy inside a UserActionRequest:
// who asks, for which contents, to which server group or explicit server list.
package deploy.common.param;

import java.io.Serializable;
import java.util.Vector;

import deploy.common.ContentEntity;

public abstract class Parameter implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String userID = null;
	/** "TEST", "REAL", "STAGING" or "ALL"; null when an explicit server list is given */
	protected String serverGroup = null;
	protected Vector serverList = null;
	protected Vector contentList = new Vector();

	public void addContentEntity(ContentEntity ent) {
		contentList.add(ent);
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	// read by the deploy proxy stand-in
	public String getUserID() {
		return userID;
	}

	public String getServerGroup() {
		return serverGroup;
	}

	public Vector getServerList() {
		return serverList;
	}

	public Vector getContentList() {
		return contentList;
	}
}
